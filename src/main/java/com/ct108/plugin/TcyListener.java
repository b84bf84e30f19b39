package com.ct108.plugin;

import java.util.Hashtable;

/**
 * The client's listener: hears login (1 logged in, 2 failed, 3 cancelled), exit (5, or 7 when a
 * game in the aggregation app exits) and pay results (8 paid, 9 failed, 12 cancelled).
 */
public interface TcyListener {
    /**
     * Results arrive on whichever thread raised them, not necessarily the main thread.
     */
    void onCallback(int code, String msg, Hashtable<String, String> params);
}
