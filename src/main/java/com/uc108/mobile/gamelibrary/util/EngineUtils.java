package com.uc108.mobile.gamelibrary.util;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.File;

/**
 * Where the game engine goes: its package unpacks into the engine folder, and the engine library
 * is kept in the app's files folder.
 */
public class EngineUtils {

    /** The folder the engine package unpacks into, ending with a separator. */
    public static String getEngineSaveFileFolderPath() {
        // The trailing separator lets callers append a file name directly, e.g.
        // ".../files/engine/" + "x".
        return new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "engine").getPath() + File.separator;
    }

    public static String getEngineSaveFilePath() {
        // The library lies directly in the files folder, outside the engine folder.
        return new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "libcocos2dlua.so").getPath();
    }
}
