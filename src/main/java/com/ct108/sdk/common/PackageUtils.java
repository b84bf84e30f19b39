package com.ct108.sdk.common;

import android.content.Context;

import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;

public class PackageUtils {

    /** The app's resource id of type and name; 0 when there is none. */
    public static int getIdByName(Context context, String type, String name) {
        // Check for 0 before use; 0 is never a valid resource id.
        return PackageUtilsInCommon.getIdByName(context, type, name);
    }
}
