/*
 * One listener per game screen. GameBroadCastManager's download receiver forwards download task
 * events, package installs and removals, and game list updates to it.
 */
package com.uc108.mobile.gamelibrary.download.listener;

import com.ct108.download.DownloadTask;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

/** Hears the game downloads, installs and game list updates (GameBroadCastManager). */
public interface GameDownloadListener {
    void onNewDownload(DownloadTask downloadTask);

    void onDownloadStart(DownloadTask downloadTask);

    void onDownloadUpdated(DownloadTask downloadTask);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadResumed(DownloadTask downloadTask);

    void onDownloadRetry(DownloadTask downloadTask);

    void onDownloadSuccessed(DownloadTask downloadTask);

    void onDownloadFailed(DownloadTask downloadTask);

    void onDownloadCanceled(DownloadTask downloadTask);

    /**
     * The name comes from the broadcast's package name extra, and is null when that extra is
     * absent.
     */
    void onApkInstall(String packageName);

    void onApkUnInstall(String packageName);

    void onGameCenterUpdate();

    void onIngoreUpdate(AppBean appBean);
}
