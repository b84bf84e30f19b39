package com.uc108.gamecenter.commonutils.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class Utils {

    public static DisplayMetrics displayMetrics() {
        return CtGlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /** The system status bar's height in pixels, 0 when the system does not name one. */
    public static int getStatusBarHeight() {
        Resources resources = CtGlobalDataCenter.applicationContext.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
