package com.cymevo.m.hallhomemodule.bean;

import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One row of the home page list: its kind, title and cards. */
public class HomePageRow implements Serializable {
    public int type;
    public String title;
    /**
     * Starts empty, so code can iterate without a null check unless the field is reassigned.
     */
    public List<HomePageCardItem> items = new ArrayList<>();
}
