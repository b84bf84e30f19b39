package com.cymevo.m.widgets.recyclerview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A layout with a background image at its top that scrolls up with a list; below the image the
 * layout shows its colours.
 */
public class BackgroundScrollLayout extends FrameLayout {
    private final ImageView imageView;

    public BackgroundScrollLayout(Context context) {
        this(context, null);
    }

    public BackgroundScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // The image fills the width, and adjustViewBounds lets its height follow the picture's
        // ratio.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // At index 0 the image is drawn behind every child added later, the list included.
        addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** The image moves up by as much as the list has scrolled. */
    public void setScrollingChild(RecyclerView child) {
        child.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This uses the list's total offset, not dy, so the image stays in step. After 300
                // px of scrolling it sits 300 px up.
                imageView.setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });
    }

    public ImageView getImageView() {
        return imageView;
    }

    /** The background below the image: a gradient from topColor to bottomColor. */
    public void setColors(int topColor, int bottomColor) {
        // The gradient is drawn behind the image, so it shows below the image and where the image
        // has scrolled away.
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor}));
    }
}
