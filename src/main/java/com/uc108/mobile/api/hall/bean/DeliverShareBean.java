package com.uc108.mobile.api.hall.bean;

import java.io.Serializable;

/** A room share handed to the hall: the game and room a share link points at. */
public class DeliverShareBean implements Serializable {
    /**
     * Serializable, so it can be passed in an Intent's extras.
     */
    public String gameAbbreviation;
    public String roomNo;
    public String extString;
}
