package com.uc108.mobile.gamelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.download.task.EngineDownloadExtraTask;

/** Games on this device: installed, up to date, started. */
public class GameUtils {
    /** The platform app whose screens, when present, take over the hall's sign-in chores. */
    private static final String PLATFORM_PACKAGE = "com.uc108.mobile.gamecenter";

    /** The installed version code, or -1 when the game is not installed. */
    private static int installedVersion(String packageName) {
        try {
            // -1 marks a missing package.
            return CtGlobalDataCenter.applicationContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }

    public static boolean isGameInstalled(AppBean appBean) {
        return installedVersion(appBean.gamePackageName) >= 0;
    }

    public static boolean isGameNeedUpdate(AppBean appBean) {
        int version = installedVersion(appBean.gamePackageName);
        // False when the game is not installed. E.g. installed 3 and listed 5 gives true.
        return version >= 0 && version < appBean.gameVersionCode;
    }

    /** True when the user chose to skip the update to this game's current version. */
    public static boolean isGameUpdateOverLook(AppBean appBean) {
        // The skip matches one version only. E.g. 5 skipped and 6 listed gives false, so the
        // update is offered again.
        return ApiManager.prefs().getInt("ignore_update_" + appBean.gamePackageName, -1) == appBean.gameVersionCode;
    }

    public static boolean isPlatformActExists() {
        // Null when the package is absent or has no launcher activity.
        return CtGlobalDataCenter.applicationContext.getPackageManager().getLaunchIntentForPackage(PLATFORM_PACKAGE) != null;
    }

    /** Starts the game with what the web page handed over; the game engine then counts as running. */
    public static void openGameFromH5(Activity activity, AppBean appBean, String extString) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appBean.gamePackageName);
        // Not installed or not launchable: nothing starts and the running flag stays untouched.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent.putExtra("extString", extString));
        // Set only after startActivity returned without throwing.
        ApiManager.prefs().edit().putBoolean("game_is_running", true).apply();
    }

    /** Resumes the silent (engine) download that an earlier run left unfinished. */
    public static void startGameService(Context context) {
        // At most one unfinished silent task is resumed.
        DownloadTask task = CtDownloadManager.getInstance().getUnfinishSilentDownloadTask();
        if (task != null) {
            CtDownloadManager.getInstance().resumeDownload(task, new EngineDownloadExtraTask());
        }
    }
}
