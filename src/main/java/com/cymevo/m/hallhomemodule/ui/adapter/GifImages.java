/*
 * Tracks the image views its adapter binds and starts or stops each one's animated drawable by one
 * shared playing flag, which starts as true.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The pictures an adapter has bound: an animated one plays while the adapter's gifs play. */
class GifImages {
    /**
     * Weak keys let views that are no longer referenced be collected, and adding a view twice
     * keeps a single entry.
     */
    private final Set<ImageView> images = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());
    private boolean playing = true;

    void add(ImageView image) {
        images.add(image);
        play(image);
    }

    void setPlaying(boolean play) {
        playing = play;
        for (ImageView image : images) {
            play(image);
        }
    }

    /**
     * Only a drawable that is Animatable at the time of the call is started or stopped; any other
     * drawable is skipped.
     */
    private void play(ImageView image) {
        Drawable drawable = image.getDrawable();
        if (drawable instanceof Animatable) {
            if (playing) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }
}
