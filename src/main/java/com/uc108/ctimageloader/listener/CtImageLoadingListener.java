package com.uc108.ctimageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

/** Hears an image load; both calls come on the main thread. */
public interface CtImageLoadingListener {
    /**
     * HallImageLoader passes null for view in both calls.
     */
    void onLoadingStarted(String imageUri, View view);

    /** state 0: loadedImage holds the image; otherwise it is null and errcode says why. */
    void onLoadingComplete(int state, String imageUri, View view, Bitmap loadedImage, String errcode);
}
