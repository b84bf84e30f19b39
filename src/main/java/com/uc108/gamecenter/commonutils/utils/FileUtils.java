package com.uc108.gamecenter.commonutils.utils;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the folder with all it holds; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
