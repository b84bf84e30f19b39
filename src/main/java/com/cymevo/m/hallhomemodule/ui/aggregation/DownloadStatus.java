package com.cymevo.m.hallhomemodule.ui.aggregation;

import com.ct108.download.DownloadTask;

/**
 * The state of a game's download that its cell shows; null for no download, a finished or a
 * cancelled one.
 */
public enum DownloadStatus {
    WAITING, DOWNLOADING, PAUSED, FAILED;

    public static DownloadStatus of(DownloadTask task) {
        // A null task counts as 0. Status 16, like any status not listed here, gives null.
        switch (task == null ? 0 : task.getStatus()) {
            case 1:
                return WAITING;
            case 2:
                return DOWNLOADING;
            case 4:
                return PAUSED;
            case 32:
                return FAILED;
            default:
                return null;
        }
    }
}
