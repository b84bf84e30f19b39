package com.ct108.sdk.utils;

import com.ct108.sdk.channelutils.GameAggregationUtils;

public class GameAggregationUtil {

    /** Whether the app runs as the game aggregation app (its "isOpenGameAggregation" meta-data). */
    public static boolean isOpenGameAggregation() {
        // Adds no caching of its own; each call asks GameAggregationUtils again.
        return GameAggregationUtils.isOpenGameAggregation();
    }
}
