package com.uc108.mobile.gamelibrary.util;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;

/** The records games leave in the hall's files ("gamerecord"), cleared at each hall start. */
public class GameRecordManager {
    private static final GameRecordManager instance = new GameRecordManager();

    public static GameRecordManager getInstance() {
        return instance;
    }

    public void cleanRecordFiles() {
        // listFiles gives null when the folder is missing, and the loop then does nothing.
        File[] files = new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "gamerecord").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only direct entries go. A non-empty subfolder is not deleted, and the result is
            // ignored.
            files[i].delete();
        }
    }
}
