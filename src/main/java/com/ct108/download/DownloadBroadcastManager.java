/*
 * Turns download events into local broadcasts and back into calls on receiver subclasses. A sender
 * calls one of the send methods with a task, and send builds an Intent whose action is
 * ACTION_PREFIX plus the event name, with the task as a serializable extra. Registering a receiver
 * adds a filter for all eight event actions, and onReceive strips the prefix from the action to
 * pick the hook to call. Both sides reach LocalBroadcastManager through
 * CtGlobalDataCenter.applicationContext, so that context must be set before any call.
 */
package com.ct108.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * Tells registered receivers, on the main thread, what happens to downloads. Each event is a
 * local broadcast carrying the task.
 */
public class DownloadBroadcastManager {
    private static final String ACTION_PREFIX = "com.ct108.download.";
    /**
     * Registration filters for each of these names, so an event missing here would never reach
     * onReceive even if it were sent.
     */
    private static final String[] EVENTS = {"NEW", "START", "UPDATE", "PAUSED", "RESUMED",
            "CANCELED", "SUCCESS", "FAILED"};
    private static final String EXTRA_TASK = "task";
    private static final DownloadBroadcastManager instance = new DownloadBroadcastManager();

    public static DownloadBroadcastManager getInstance() {
        return instance;
    }

    /** Hears download events; override the ones wanted. */
    public static abstract class CtDownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast holds because send always puts a DownloadTask under EXTRA_TASK.
            DownloadTask task = (DownloadTask) intent.getSerializableExtra(EXTRA_TASK);
            // Strips the prefix, so "com.ct108.download.PAUSED" becomes "PAUSED". Any name not
            // matched, "FAILED" included, falls through to onDownloadFailed.
            switch (intent.getAction().substring(ACTION_PREFIX.length())) {
                case "NEW": onNewDownload(task); break;
                case "START": onDownloadStart(task); break;
                case "UPDATE": onDownloadUpdated(task); break;
                case "PAUSED": onDownloadPaused(task); break;
                case "RESUMED": onDownloadResumed(task); break;
                case "CANCELED": onDownloadCanceled(task); break;
                case "SUCCESS": onDownloadSuccessed(task); break;
                default: onDownloadFailed(task); break;
            }
        }

        public void onNewDownload(DownloadTask task) {
        }

        public void onDownloadStart(DownloadTask task) {
        }

        public void onDownloadUpdated(DownloadTask task) {
        }

        public void onDownloadPaused(DownloadTask task) {
        }

        public void onDownloadResumed(DownloadTask task) {
        }

        public void onDownloadCanceled(DownloadTask task) {
        }

        public void onDownloadSuccessed(DownloadTask task) {
        }

        public void onDownloadFailed(DownloadTask task) {
        }
    }

    /**
     * Looked up on each call, so it follows whatever CtGlobalDataCenter.applicationContext holds
     * at that moment.
     */
    private static LocalBroadcastManager local() {
        return LocalBroadcastManager.getInstance(CtGlobalDataCenter.applicationContext);
    }

    /**
     * One filter covers all eight actions, so a receiver hears every event and ignores the ones
     * whose hooks it leaves empty. Pass the same receiver object to unregister it.
     */
    public void registerDownloadBroadcastReceiver(CtDownloadBroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String event : EVENTS) {
            filter.addAction(ACTION_PREFIX + event);
        }
        local().registerReceiver(receiver, filter);
    }

    public void unregisterDownloadBroadcastReceiver(CtDownloadBroadcastReceiver receiver) {
        local().unregisterReceiver(receiver);
    }

    private void send(String event, DownloadTask task) {
        local().sendBroadcast(new Intent(ACTION_PREFIX + event).putExtra(EXTRA_TASK, task));
    }

    public void sendOnNewDownloadBroadcast(DownloadTask task) {
        send("NEW", task);
    }

    public void sendOnStartBroadcast(DownloadTask task) {
        send("START", task);
    }

    public void sendOnUpdateBroadcast(DownloadTask task) {
        send("UPDATE", task);
    }

    public void sendOnPausedBroadcast(DownloadTask task) {
        send("PAUSED", task);
    }

    public void sendOnResumedBroadcast(DownloadTask task) {
        send("RESUMED", task);
    }

    public void sendOnCanceledBroadcast(DownloadTask task) {
        send("CANCELED", task);
    }

    public void sendOnSuccessBroadcast(DownloadTask task) {
        send("SUCCESS", task);
    }

    public void sendOnFailedBroadcast(DownloadTask task) {
        send("FAILED", task);
    }
}
