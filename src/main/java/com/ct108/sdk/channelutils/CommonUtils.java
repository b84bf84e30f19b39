package com.ct108.sdk.channelutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.Hashtable;

public class CommonUtils {

    /** The app's string meta-data under name; null when there is none. */
    public static String getMetaInfoDataString(String name) throws PackageManager.NameNotFoundException {
        // Uses the global application context, so it must be set before the first call; a missing
        // package raises NameNotFoundException to the caller.
        Context context = CtGlobalDataCenter.applicationContext;
        return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString(name);
    }

    /** The table's value under key, or defaultValue when it is missing or empty. */
    public static String getValue(Hashtable<String, String> table, String key, String defaultValue) {
        String value = table.get(key);
        // A key present with an empty value also yields defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static boolean isLandscape(Context context) {
        // Read at call time, so the answer follows rotation; square or undefined orientation
        // counts as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
