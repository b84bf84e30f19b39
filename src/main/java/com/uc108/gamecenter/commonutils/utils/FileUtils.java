package com.uc108.gamecenter.commonutils.utils;

import java.io.File;

public class FileUtils {

    /** Deletes the file; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
