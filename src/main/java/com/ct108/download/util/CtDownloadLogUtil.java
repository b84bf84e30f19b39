/*
 * Logs download errors at error level under the tag "CtDownload".
 */
package com.ct108.download.util;

import android.util.Log;

public class CtDownloadLogUtil {
    private static final String TAG = "CtDownload";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
