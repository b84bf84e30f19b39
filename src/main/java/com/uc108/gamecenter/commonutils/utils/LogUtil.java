/*
 * Thin wrappers over android.util.Log, plus txtd, which also appends a timestamped line to a file
 * in the app's files folder by handing the write to ThreadManager as a task.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.util.Log;

import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
    /**
     * Used by d and txtd; i logs under the caller's tag instead.
     */
    private static final String TAG = "tcy";
    private static final String TXT_LOG_FILE = "tcy_log.txt";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Logs msg and appends it, with the time, to a text log in the app's files folder. */
    public static void txtd(final String msg) {
        Log.d(TAG, msg);
        // The time is taken when txtd is called, not when the line is written; Locale.US keeps the
        // digits ASCII.
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg + "\n";
        ThreadManager.getInstance().addTaskToSingleThreadExecutor(new TaskBase() {
            @Override
            public void run() {
                File file = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), TXT_LOG_FILE);
                // Opening with append true adds to the file; try-with-resources closes it, and a
                // write error is only logged as a warning.
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(line);
                } catch (IOException e) {
                    Log.w(TAG, "txtd: " + e);
                }
            }
        });
    }
}
