/*
 * Runs a small state machine on a main-thread Handler that init hands to ScrollMessageUtil. A
 * message with any other code cancels a pending return and moves the views out, and SCROLL_STOP
 * schedules MSG_BACK after BACK_DELAY. MSG_BACK moves the views back. The moved flag records the
 * current position, so repeated messages in the same direction start no new animation.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.cymevo.m.hallhomemodule.util.ScrollMessageUtil;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

/**
 * Moves the new-user task entry half out to the right and the bottom banner down while the home
 * list scrolls, and brings them back a second after it stops.
 */
public class NewUserTaskAnimManager {
    private static final int SCROLL_STOP = 3;
    private static final long BACK_DELAY = 1000;
    private static final int MSG_BACK = 100;
    private static NewUserTaskAnimManager instance;
    private View taskView;
    private View bannerView;
    private boolean moved;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_STOP) {
                sendEmptyMessageDelayed(MSG_BACK, BACK_DELAY);
            } else if (msg.what == MSG_BACK) {
                move(false);
            } else {
                // Cancelling the pending return first means that scrolling again within the delay
                // keeps the views out instead of letting them come back.
                removeMessages(MSG_BACK);
                move(true);
            }
        }
    };

    public static synchronized NewUserTaskAnimManager getInstance() {
        if (instance == null) {
            instance = new NewUserTaskAnimManager();
        }
        return instance;
    }

    public void init(RelativeLayout newTaskParentRL, RelativeLayout newTaskRL, CtSimpleDraweView bottomBanner) {
        taskView = newTaskRL;
        bannerView = bottomBanner;
        // Resetting moved makes the next scroll message animate the newly given views out.
        moved = false;
        ScrollMessageUtil.setHandler(handler);
    }

    private void move(boolean out) {
        // Returns when the views are already in the requested position or init has not given a
        // task view. Otherwise a 300-pixel-wide entry, for example, slides 150 pixels right and
        // later back to 0.
        if (out == moved || taskView == null) {
            return;
        }
        moved = out;
        taskView.animate().translationX(out ? taskView.getWidth() / 2f : 0).setDuration(200).start();
        // The banner is optional. Without it, only the task entry moves.
        if (bannerView != null) {
            bannerView.animate().translationY(out ? bannerView.getHeight() : 0).setDuration(200).start();
        }
    }
}
