/*
 * Stand-in for the hall's statistics event reporting (EventUtil of the statistics service, which
 * cannot be had here): it logs each event instead of reporting it.
 */
package com.uc108.mobile.basecontent.utils;

import android.util.Log;

public class EventUtil {

    public static void onEvent(String eventName) {
        Log.i("EventUtil", "event " + eventName);
    }
}
