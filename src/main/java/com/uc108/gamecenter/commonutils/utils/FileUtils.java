package com.uc108.gamecenter.commonutils.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** Deletes the file; false when nothing was deleted. */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The stream's whole text, read as UTF-8; the stream is closed. */
    public static String readText(InputStream in) throws IOException {
        // The finally closes in even when reading throws.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end; it returns 0 only for an empty buffer, which this never
            // passes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
