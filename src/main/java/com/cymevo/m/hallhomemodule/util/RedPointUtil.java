package com.cymevo.m.hallhomemodule.util;

import com.cymevo.m.hallhomemodule.logic.BottomBarLogic;

import java.util.HashSet;
import java.util.Set;

/** The hall's red points by type (notice, profile...); the bottom bar shows one while any is on. */
public class RedPointUtil {
    private static final Set<String> shown = new HashSet<>();

    /**
     * Adding a type that is already on changes nothing. The bottom bar is asked to refresh on
     * every call.
     */
    public static synchronized void setRedpointNormalShow(boolean show, String type) {
        if (show) {
            shown.add(type);
        } else {
            shown.remove(type);
        }
        BottomBarLogic.getInstance().updateRedPoint();
    }

    public static synchronized boolean isRedpointShow(String type) {
        // A null type asks whether any red point is on, as the bottom bar does.
        return type == null ? !shown.isEmpty() : shown.contains(type);
    }
}
