// Stand-in for the channel SDK's statistics: it logs each event.
package com.bridetra.platform.single.statistics;

import android.util.Log;

public class StatisticsManager {
    private static StatisticsManager instance;

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public void onEvent(String event, String label, String value, int type) {
        Log.i("StatisticsManager", "event " + event + " label=" + label + " value=" + value + " type=" + type);
    }
}
