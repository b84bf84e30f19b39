package com.uc108.gamecenter.commondata;

import android.content.Context;

/**
 * Process-wide values shared by the hall's modules.
 */
public class CtGlobalDataCenter {
    /** The application context, set when the application starts. */
    public static Context applicationContext;
}
