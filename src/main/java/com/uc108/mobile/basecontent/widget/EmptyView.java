/*
 * Lays out a spinner above a text in a vertical, centered column. setLoading replaces the text and
 * makes the view visible; no method in this class hides it again.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The view a page shows while its content loads: a spinner and a text. */
public class EmptyView extends LinearLayout {
    private final TextView textView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Added before the text view, so the spinner sits above it.
        addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView);
    }

    public void setLoading(String text) {
        textView.setText(text);
        setVisibility(VISIBLE);
    }
}
