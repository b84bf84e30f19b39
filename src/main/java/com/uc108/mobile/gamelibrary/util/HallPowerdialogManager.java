package com.uc108.mobile.gamelibrary.util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The power (priority) pop-ups the hall may show at this start; the hall fills the list. */
public class HallPowerdialogManager {
    /**
     * Public and replaceable: code holding the old list keeps it after initPowerDialogList.
     */
    public static List<JSONObject> powerDialogList = new ArrayList<>();

    public static synchronized void initPowerDialogList() {
        // Replaces the list rather than clearing it, so a reference taken earlier keeps its
        // entries.
        powerDialogList = new ArrayList<>();
    }
}
