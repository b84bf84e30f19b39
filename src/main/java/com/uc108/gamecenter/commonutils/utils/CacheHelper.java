package com.uc108.gamecenter.commonutils.utils;

import android.util.Log;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps an object (a list of Serializable beans) in a file of the app's cache folder under a key,
 * so it comes back after the app restarts.
 */
public class CacheHelper<T> {
    private static final String DIR = "object_cache";

    public interface CacheListener<T> {
        /** The object saved under the key, or null when there is none or it cannot be read. */
        void onRead(T object);
    }

    /**
     * Runs on the calling thread, and listener is always called exactly once.
     */
    @SuppressWarnings("unchecked")
    public void openObject(String key, CacheListener<T> listener) {
        T object = null;
        File file = file(key);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                // Unchecked cast: a file of another type reaches the listener and fails only where
                // the caller uses it.
                object = (T) in.readObject();
            } catch (Exception e) {
                Log.w("CacheHelper", "cannot read " + key + ": " + e);
            }
        }
        listener.onRead(object);
    }

    public void saveObject(String key, T object) {
        File file = file(key);
        // The folder doesn't exist before the first save.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            Log.w("CacheHelper", "cannot save " + key + ": " + e);
            // A half-written file is removed, so the next read sees no object rather than a broken
            // one.
            file.delete();
        }
    }

    private static File file(String key) {
        // Needs applicationContext set; the key is the file name as is.
        return new File(new File(CtGlobalDataCenter.applicationContext.getCacheDir(), DIR), key);
    }
}
