/*
 * A shared handle over CtDownloadManager's tasks; pauseAll asks it to pause, one at a time, each
 * task it lists as running.
 */
package com.uc108.mobile.gamelibrary.download;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;

/** The game downloads, run by CtDownloadManager. */
public class GameDownloadManager {
    private static final GameDownloadManager instance = new GameDownloadManager();

    public static GameDownloadManager getInstance() {
        return instance;
    }

    public void pauseAll() {
        for (DownloadTask task : CtDownloadManager.getInstance().getAllRuningDownloadTask()) {
            CtDownloadManager.getInstance().pauseDownload(task);
        }
    }
}
