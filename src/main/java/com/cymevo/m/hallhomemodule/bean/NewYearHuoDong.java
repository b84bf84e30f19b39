package com.cymevo.m.hallhomemodule.bean;

import java.io.Serializable;

/** An activity entry of the home page's activity grids (row 1 or 2). */
public class NewYearHuoDong implements Serializable {
    /**
     * Stored as given; nothing here limits row to 1 or 2.
     */
    public int row;
    public String title;
    public String picUrl;
    public String linkUrl;
}
