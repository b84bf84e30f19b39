package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/** A search keyword the hall suggests. */
public class HotKeyword implements Serializable {
    /**
     * Serializable, so it can be passed in an Intent's extras.
     */
    public String keyword;
}
