/*
 * Unzips a downloaded archive into the engine folder, then renames the extracted libcocos2dlua.so
 * to the engine save path; every failure path returns true.
 */
package com.uc108.mobile.gamelibrary.download.task;

import android.os.Build;

import com.ct108.download.DownloadExtraTask;
import com.ct108.download.DownloadTask;
import com.uc108.gamecenter.commonutils.utils.FileUtils;
import com.uc108.gamecenter.commonutils.utils.ZipUtil;
import com.uc108.mobile.gamelibrary.util.EngineUtils;

import java.io.File;
import java.io.IOException;

public class EngineDownloadExtraTask implements DownloadExtraTask {
    @Override
    public boolean downloadBefore(DownloadTask task) {
        // Nothing is done before the download starts.
        return false;
    }

    @Override
    public boolean downloadAfter(DownloadTask task) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                ZipUtil.unZipFilesV2(task.getDownloadSavePath(), EngineUtils.getEngineSaveFileFolderPath());
            }else {
                ZipUtil.unZipFilesV2(task.getDownloadSavePath(), EngineUtils.getEngineSaveFileFolderPath());
            }
        } catch (IOException e) {
            // A failed unzip deletes the saved archive before returning true.
            FileUtils.deleteFile(task.getDownloadSavePath());
            e.printStackTrace();
            return true;
        }
        // Move the extracted engine library to its final location
        File file = new File(EngineUtils.getEngineSaveFileFolderPath()+ "libcocos2dlua.so");
        // The folder path is joined to the file name with no separator, so it must end with one.
        // Returns false only once the library sits at the save path.
        if (!file.exists() || !file.renameTo(new File(EngineUtils.getEngineSaveFilePath()))){
            return true;
        }
        return false;
    }
}
