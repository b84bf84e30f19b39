/*
 * Runs one download task on a worker thread as a TaskBase. run fills in a missing name and save
 * path, runs the extra task's downloadBefore, and opens an HTTP GET that resumes from the size of
 * the file already on disk. It then streams into that file, reporting start, throttled progress
 * and the outcome to the manager. pauseDownload and cancelDownload only set the volatile stopped
 * flag, which run checks before starting, after each read and after the loop, so a stopped run
 * ends with no report. Every other failure, exceptions included, reports onDownloadFailed.
 */
package com.ct108.download;

import android.net.Uri;
import android.text.TextUtils;

import com.ct108.download.util.CtDownloadLogUtil;
import com.cymevo.m.ctthread.TaskBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task on a download thread: an HTTP GET that asks, with a Range header, only for
 * the bytes the save file lacks. It runs the caller's extra task before and after, reports to
 * the manager, and stops without a report once paused or canceled.
 */
public class DownloadOperator extends TaskBase {
    /**
     * Progress goes to the manager at most once per 500 ms.
     */
    private static final long UPDATE_INTERVAL_MS = 500;

    private final CtDownloadManager manager;
    private final DownloadTask task;
    private final DownloadExtraTask extraTask;
    /**
     * Written by pause or cancel from another thread while run reads it in the loop; volatile
     * makes the write visible there.
     */
    private volatile boolean stopped;

    public DownloadOperator(CtDownloadManager manager, DownloadTask task, DownloadExtraTask extraTask) {
        this.manager = manager;
        this.task = task;
        this.extraTask = extraTask;
    }

    /** Stops, recording the bytes already on disk so that the pause reports them. */
    public void pauseDownload() {
        stopped = true;
        // The save path is still null when the task is paused before run has filled it in; then
        // the finished size is left alone.
        if (task.getDownloadSavePath() != null) {
            task.setDownloadFinishedSize(new File(task.getDownloadSavePath()).length());
        }
    }

    public void cancelDownload() {
        stopped = true;
    }

    @Override
    public void run() {
        // A task stopped before its thread starts never opens a connection.
        if (stopped) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            if (TextUtils.isEmpty(task.getName())) {
                // For a url ending in "/files/game.apk" the name becomes "game.apk".
                task.setName(Uri.parse(task.getUrl()).getLastPathSegment());
            }
            if (TextUtils.isEmpty(task.getDownloadSavePath())) {
                // Replaces each character other than letters, digits, underscore, dot or dash with
                // "_", so the id "a/b:c" gives the file name "a_b_c".
                String fileName = task.getId().replaceAll("[^\\w.-]", "_");
                task.setDownloadSavePath(new File(manager.getConfig().getDownloadFolder(), fileName).getPath());
            }
            if (extraTask != null && extraTask.downloadBefore(task)) {
                manager.onDownloadFailed(task);
                return;
            }
            File file = new File(task.getDownloadSavePath());
            file.getParentFile().mkdirs();
            // Bytes already on disk set where the download resumes; 0 for a new or missing file.
            long finished = file.length();
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (finished > 0) {
                // With 1000 bytes on disk the header reads "bytes=1000-".
                connection.setRequestProperty("Range", "bytes=" + finished + "-");
            }
            int code = connection.getResponseCode();
            // 200 means the server sent the whole file, so the count restarts at 0 and the file is
            // truncated below; 206 keeps the offset; any other code fails.
            if (code == HttpURLConnection.HTTP_OK) {
                finished = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                CtDownloadLogUtil.e("download " + task.getId() + " answered " + code);
                manager.onDownloadFailed(task);
                return;
            }
            String contentLength = connection.getHeaderField("Content-Length");
            // Content-Length counts only this response, so the total adds the offset: 1000 bytes
            // on disk plus 4000 sent gives 5000. With no header the total is -1; a malformed
            // header throws and is reported as a failure.
            long length = contentLength == null ? -1 : Long.parseLong(contentLength);
            task.setDownloadTotalSize(length < 0 ? -1 : finished + length);
            task.setDownloadFinishedSize(finished);
            manager.onDownloadStarted(task);

            InputStream in = connection.getInputStream();
            // Appends when resuming from an offset, otherwise starts the file over.
            FileOutputStream out = new FileOutputStream(file, finished > 0);
            try {
                byte[] buffer = new byte[8192];
                long lastUpdate = System.currentTimeMillis();
                long bytesSinceUpdate = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Returning here still closes both streams and disconnects, but reports
                    // nothing.
                    if (stopped) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    finished += n;
                    bytesSinceUpdate += n;
                    long now = System.currentTimeMillis();
                    if (now - lastUpdate >= UPDATE_INTERVAL_MS) {
                        // Speed is bytes since the last report times 1000 over the elapsed ms:
                        // 65536 bytes in 512 ms gives 128000 bytes per second.
                        long speed = bytesSinceUpdate * 1000 / (now - lastUpdate);
                        task.setDownloadFinishedSize(finished);
                        task.setDownloadSpeed(speed);
                        manager.onUpdateDownloadTask(task, finished, speed);
                        lastUpdate = now;
                        bytesSinceUpdate = 0;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopped) {
                return;
            }
            task.setDownloadFinishedSize(finished);
            // The total becomes the bytes actually received, replacing -1 when the length was
            // unknown.
            task.setDownloadTotalSize(finished);
            if (extraTask != null && extraTask.downloadAfter(task)) {
                manager.onDownloadFailed(task);
                return;
            }
            manager.onDownloadSuccessed(task);
        } catch (Exception e) {
            CtDownloadLogUtil.e("download " + task.getId() + " failed: " + e);
            // Once stopped, the exception is only logged.
            if (!stopped) {
                manager.onDownloadFailed(task);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
