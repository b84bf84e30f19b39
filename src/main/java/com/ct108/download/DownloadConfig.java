package com.ct108.download;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;

/**
 * Where downloads go and where their records are kept.
 */
public class DownloadConfig {
    private final DownloadProvider provider = new DownloadProvider();

    public static DownloadConfig getDefaultDownloadConfig(CtDownloadManager manager) {
        // Every call returns a new config, and each new config holds its own provider.
        return new DownloadConfig();
    }

    public DownloadProvider getProvider(CtDownloadManager manager) {
        return provider;
    }

    /** The folder downloaded files are saved in: "download" in the app's files folder. */
    public String getDownloadFolder() {
        // Read on every call, so the application context must be set first. The folder is not
        // created here.
        return new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "download").getAbsolutePath();
    }
}
