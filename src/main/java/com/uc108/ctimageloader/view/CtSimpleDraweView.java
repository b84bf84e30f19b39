package com.uc108.ctimageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;

/** An image view that shows the image at a URL, loaded by {@link HallImageLoader}. */
public class CtSimpleDraweView extends ImageView {
    private String url;

    public CtSimpleDraweView(Context context) {
        super(context);
    }

    public CtSimpleDraweView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the image at url; a load that finishes after another URL was set is dropped. */
    public void setImageURI(final String url) {
        // Records the latest request; the completion below compares against it.
        this.url = url;
        HallImageLoader.getInstance().loadImage(url, new CtImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(int state, String imageUri, View view, Bitmap loadedImage, String errcode) {
                // Both run on the main thread, so url can't change mid-check; a failed load leaves
                // the earlier image in place.
                if (state == HallImageLoader.STATE_SUCCESS && url.equals(CtSimpleDraweView.this.url)) {
                    setImageBitmap(loadedImage);
                }
            }
        });
    }
}
