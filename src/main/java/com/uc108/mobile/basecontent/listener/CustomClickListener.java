package com.uc108.mobile.basecontent.listener;

import android.os.SystemClock;
import android.view.View;

/** A click listener that lets through one click and ignores repeats within half a second. */
public abstract class CustomClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starts one interval back so the very first click always passes, even soon after boot when
     * elapsedRealtime is still small.
     */
    private long lastClickAt = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickAt < MIN_INTERVAL_MS) {
            return;
        }
        lastClickAt = now;
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
