package com.ct108.download;

/**
 * Work a caller hands in to run on the download's worker just before and just after the
 * download. Returning true means the work failed, and the download fails with it.
 */
public interface DownloadExtraTask {
    /**
     * Runs on the download thread before any request. Returning true fails the task, and no
     * request is made.
     */
    boolean downloadBefore(DownloadTask task);

    boolean downloadAfter(DownloadTask task);
}
