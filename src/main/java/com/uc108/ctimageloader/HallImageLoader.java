/*
 * Downloads and decodes an image on a ThreadManager task and reports to the listener on the main
 * thread. loadImage posts the start call, then queues the download. Each run of the task ends with
 * one onLoadingComplete call, carrying STATE_SUCCESS with a bitmap or STATE_FAILED with an error
 * text.
 */
package com.uc108.ctimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Loads an image from a URL (http or file) on a worker thread and hands the bitmap to the main thread. */
public class HallImageLoader {
    public static final int STATE_SUCCESS = 0;
    public static final int STATE_FAILED = 1;
    private static final int TIMEOUT_MS = 15000;
    private static HallImageLoader instance;

    public static synchronized HallImageLoader getInstance() {
        if (instance == null) {
            instance = new HallImageLoader();
        }
        return instance;
    }

    public void loadImage(final String url, final CtImageLoadingListener listener) {
        // The start call is posted before the task is queued, so on the main handler it comes
        // ahead of the completion.
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingStarted(url, null);
            }
        });
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String errcode = null;
                try {
                    bitmap = download(url);
                    // decodeStream gives null for data it cannot decode, which is reported as a
                    // failure rather than as a success with no image.
                    if (bitmap == null) {
                        errcode = "not an image";
                    }
                } catch (Exception e) {
                    // Any exception, from a timeout to a non-200 status, becomes the error text
                    // instead of escaping the task.
                    errcode = e.toString();
                }
                final Bitmap result = bitmap;
                final String error = errcode;
                ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(result != null ? STATE_SUCCESS : STATE_FAILED, url, null, result, error);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        // Connecting and reading each get 15 seconds, so a stalled server fails the load after
        // about that long in either phase.
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Only HTTP connections have a status to check; a file URL goes straight to reading.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
