package com.cymevo.m.hallhomemodule.util;

import android.os.Handler;

/**
 * Passes the home lists' scroll state (1 down, 2 up, 3 stopped) to the one handler that follows
 * it, the new-user task entry's animation.
 */
public class ScrollMessageUtil {
    /**
     * One handler at a time. Setting another replaces it, and null stops the messages.
     */
    private static Handler handler;

    public static void setHandler(Handler scrollHandler) {
        handler = scrollHandler;
    }

    public static void sendMsg(int what) {
        if (handler != null) {
            // A pending message of the same state is dropped, so the handler gets the newest
            // state, not a backlog.
            handler.removeMessages(what);
            handler.sendEmptyMessage(what);
        }
    }
}
