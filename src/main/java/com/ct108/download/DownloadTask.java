/*
 * A serializable value that carries one download's state between the operator, the provider's rows
 * and the broadcast extras. Equality and hash use only id, so a task read back from the database
 * equals the in-memory task with the same id. The other fields are plain values with no checks.
 */
package com.ct108.download;

import java.io.Serializable;

/**
 * One download. Status: 1 queued, 2 downloading, 4 paused, 8 canceled, 16 finished, 32 failed.
 * Two tasks with the same id are the same download.
 */
public class DownloadTask implements Serializable {
    private String id;
    private String url;
    private String name;
    private int status;
    private long downloadFinishedSize;
    /**
     * -1 while the size is unknown, as DownloadOperator sets it when the server gives no length.
     */
    private long downloadTotalSize;
    private long downloadSpeed;
    /**
     * The provider sorts on this, newest first.
     */
    private long startTime;
    private String downloadSavePath;
    private boolean isSilent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadFinishedSize() {
        return downloadFinishedSize;
    }

    public void setDownloadFinishedSize(long downloadFinishedSize) {
        this.downloadFinishedSize = downloadFinishedSize;
    }

    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }

    public void setDownloadTotalSize(long downloadTotalSize) {
        this.downloadTotalSize = downloadTotalSize;
    }

    /** Bytes per second. */
    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }

    /** A silent download runs in the background without showing in the lists. */
    public boolean getIsSilent() {
        return isSilent;
    }

    public void setIsSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes equals false even against the same object, while its hash is 0.
        return o instanceof DownloadTask && id != null && id.equals(((DownloadTask) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
