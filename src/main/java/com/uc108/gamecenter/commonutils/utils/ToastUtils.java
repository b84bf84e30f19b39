package com.uc108.gamecenter.commonutils.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class ToastUtils {
    private static final long NO_REPEAT_MS = 2000;
    private static String lastText;
    private static long lastShownAt;

    /** Shows text for the given Toast duration, on the main thread. */
    public static void showToast(final String text, final int duration) {
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Set on the main thread when the toast is actually shown.
                lastText = text;
                lastShownAt = System.currentTimeMillis();
                Toast.makeText(CtGlobalDataCenter.applicationContext, text, duration).show();
            }
        });
    }

    /** Like showToast, but the text just shown is not shown again while it is still up. */
    public static void showToastNoRepeat(final String text) {
        // Example: the same text at 0 ms and again at 1500 ms shows once; at 2500 ms it shows
        // again.
        if (TextUtils.equals(lastText, text) && System.currentTimeMillis() - lastShownAt < NO_REPEAT_MS) {
            return;
        }
        showToast(text, Toast.LENGTH_SHORT);
    }
}
