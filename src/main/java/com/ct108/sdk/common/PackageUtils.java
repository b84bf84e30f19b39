package com.ct108.sdk.common;

import android.content.Context;

public class PackageUtils {

    /** The app's resource id of type and name; 0 when there is none. */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
