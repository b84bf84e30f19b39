package com.uc108.mobile.api.profile.bean;

import java.io.Serializable;

/** A menu entry of the find-game page. */
public class FoundModule implements Serializable {
    public int id;
    public String name;
    public String url;
}
