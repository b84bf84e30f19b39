package com.ct108.sdk.util;

import android.util.Base64;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.nio.charset.Charset;

public class StringUtil {

    /** A string resource of the app (com.ct108.sdk.R.string). */
    public static String getString(int resId) {
        // The global application context must be set first; an unknown id throws
        // Resources.NotFoundException.
        return CtGlobalDataCenter.applicationContext.getString(resId);
    }

    /** Base64 of the UTF-8 text, for sending a stored credential; "" for null. */
    public static String encodeString(String text) {
        if (text == null) {
            return "";
        }
        // NO_WRAP keeps the output on one line: "abc" gives "YWJj" with no trailing newline.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
