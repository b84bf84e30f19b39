package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;

public class PackageUtilsInCommon {

    /** The app's resource id of type ("layout", "style", ...) and name; 0 when there is none. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
