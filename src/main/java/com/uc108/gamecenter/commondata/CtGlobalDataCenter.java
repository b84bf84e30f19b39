package com.uc108.gamecenter.commondata;

import android.content.Context;

/**
 * Process-wide values shared by the hall's modules.
 */
public class CtGlobalDataCenter {
    /** The application context, set when the application starts. */
    public static Context applicationContext;
    /** Set when the login reports a newly registered account. */
    public static boolean isNewregister;
    /** The hall's white style: a solid toolbar when no banner is shown. */
    public static boolean isWhiteStyle;
}
