/*
 * Unpacks a zip file entry by entry into a target folder, creating directories as needed and
 * copying each file's bytes through a buffer; the zip is closed even when an entry fails.
 */
package com.uc108.gamecenter.commonutils.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /** Unpacks every entry of the zip file into folder; a file that is no zip throws. */
    public static void unZipFilesV2(String zipPath, String folder) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // An entry name containing ".." aborts the whole unpack with an IOException; files
                // written for earlier entries stay on disk.
                if (entry.getName().contains("..")) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the folder chain for files whose directories are not listed as entries
                // of their own, so the FileOutputStream can open.
                target.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Reads until read returns -1, the end of the entry; an existing target file
                    // is overwritten.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
