/*
 * Stand-in for the statistics SDK: logs each custom event.
 */
package com.uc108.mobile.ctstatistics;

import android.util.Log;

import java.util.Map;

public class CtStatistics {

    public static void customEvent(String eventId, long value, Map<String, String> params) {
        Log.i("CtStatistics", eventId + " " + value + " " + params);
    }
}
