package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner's pager. ViewPager throws "pointerIndex out of range" on some multi-touch sequences;
 * such an event is dropped here instead of ending the app.
 */
public class BannerViewPagerFixed extends ViewPager {

    public BannerViewPagerFixed(Context context) {
        super(context);
    }

    public BannerViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
