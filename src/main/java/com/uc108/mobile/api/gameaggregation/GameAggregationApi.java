/*
 * Lets a caller ask whether the hall runs alone or within a game aggregation.
 */
package com.uc108.mobile.api.gameaggregation;

import com.uc108.mobile.api.hallhome.bean.AggregationType;

public interface GameAggregationApi {
    AggregationType getAggregationType();
}
