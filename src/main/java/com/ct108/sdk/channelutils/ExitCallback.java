package com.ct108.sdk.channelutils;

import com.ct108.plugin.callback.LogoutCallback;
import com.cymevo.m.ctthread.ThreadManager;

public class ExitCallback {

    /** After delayMs, on the main thread, tells the callback the exit goes on (result 0). */
    public static void exit(final LogoutCallback callback, long delayMs) {
        // Even a delay of 0 runs the callback later, never inside this call.
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.OnActionResult(0, "exit", null);
            }
        }, delayMs);
    }
}
