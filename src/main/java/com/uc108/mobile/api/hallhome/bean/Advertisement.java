package com.uc108.mobile.api.hallhome.bean;

import java.io.Serializable;

/** A banner or advertisement: its picture and what a tap opens (type and content). */
public class Advertisement implements Serializable {
    public String id;
    public String title;
    public String picUrl;
    public int type;
    public String content;
}
