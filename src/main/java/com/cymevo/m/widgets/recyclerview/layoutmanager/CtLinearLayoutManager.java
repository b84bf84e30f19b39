package com.cymevo.m.widgets.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A vertical linear layout manager that survives RecyclerView's "Inconsistency detected" error,
 * which a data change during layout can raise: that layout pass is skipped.
 */
public class CtLinearLayoutManager extends LinearLayoutManager {

    /**
     * The RecyclerView "Inconsistency detected" error is an IndexOutOfBoundsException; it is
     * logged as a warning and the pass ends where it stopped.
     */
    public CtLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("CtLinearLayoutManager", e);
        }
    }
}
