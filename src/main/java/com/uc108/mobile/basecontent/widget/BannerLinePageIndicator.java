/*
 * setViewPager stores the banner count, hooks the pager's page changes and syncs to the current
 * page. onPageSelected folds a page into a banner index and redraws, and onDraw centers the row of
 * lines from that index.
 */
package com.uc108.mobile.basecontent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of short lines under a banner, one per banner, the current one bright. A banner that
 * loops has more pages than banners: page p is banner p % count.
 */
public class BannerLinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Line length and gap in pixels, fixed from the density at construction.
     */
    private final float lineWidth;
    private final float gap;
    private int count;
    private int current;

    public BannerLinePageIndicator(Context context) {
        this(context, null);
    }

    public BannerLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gap = 4 * density;
        paint.setStrokeWidth(2 * density);
    }

    /**
     * Removing before adding keeps a single registration when this is called twice with the same
     * pager.
     */
    public void setViewPager(ViewPager pager, int count) {
        this.count = count;
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single banner, or none, draws nothing.
        if (count < 2) {
            return;
        }
        // Centers the row: count 3 at density 1 in a 100 px width gives (100 - 36 - 8) / 2 = 28.
        float left = (getWidth() - count * lineWidth - (count - 1) * gap) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            float x = left + i * (lineWidth + gap);
            canvas.drawLine(x, y, x + lineWidth, y, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A zero count avoids dividing by zero. In a three-banner loop, page 7 marks banner 1.
        current = count > 0 ? position % count : 0;
        invalidate();
    }

    /**
     * Scroll progress is not tracked, so the bright line moves only when a page is selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
