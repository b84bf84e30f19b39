package com.ct108.download;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;

/**
 * Where downloads go and where their records are kept.
 */
public class DownloadConfig {
    private DownloadProvider provider;

    public static DownloadConfig getDefaultDownloadConfig(CtDownloadManager manager) {
        return new DownloadConfig();
    }

    public synchronized DownloadProvider getProvider(CtDownloadManager manager) {
        if (provider == null) {
            provider = new DownloadProvider();
        }
        return provider;
    }

    /** The folder downloaded files are saved in: "download" in the app's files folder. */
    public String getDownloadFolder() {
        return new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "download").getAbsolutePath();
    }
}
