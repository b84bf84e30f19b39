/*
 * Reads the app's own manifest meta-data each time the aggregation type is asked for; nothing is
 * cached.
 */
package com.uc108.mobile.api.apimanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gameaggregation.GameAggregationApi;
import com.uc108.mobile.api.hallhome.bean.AggregationType;

/** The manifest's "isOpenGameAggregation" meta-data says whether the hall runs in an aggregation. */
class GameAggregationApiImpl implements GameAggregationApi {
    @Override
    public AggregationType getAggregationType() {
        Context context = CtGlobalDataCenter.applicationContext;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle or an absent key reads as false and gives NORMAL.
            if (info.metaData != null && info.metaData.getBoolean("isOpenGameAggregation")) {
                return AggregationType.AGGREGATION;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If looking up the app's own package throws, the trace is printed and the answer
            // falls back to NORMAL.
            e.printStackTrace();
        }
        return AggregationType.NORMAL;
    }
}
