/*
 * Classifies activities by comparing their runtime class name against fixed fully qualified names,
 * and reads boolean flags from the application's manifest meta-data. The activity checks are plain
 * string comparisons, so renaming or moving any listed activity class makes its check return false
 * without any error. Meta-data is read through a supplied Context or, when none is given, through
 * the top context held by TcyPluginWrapper. isInAggregationGame combines the manifest flag with
 * the game app ID from CT108SDKManager.
 */
package com.ct108.sdk.channelutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.CT108SDKManager;

public class GameAggregationUtils {

    /**
     * Class names used by the is...Activity checks; the _640 and _650 variants let one check
     * recognise several class names for the same kind of screen.
     */
    private final static String LOGIN_ACTIVITY = "com.uc108.mobile.gameaggregation.ui.GameAggregationLoginActivity";
    private final static String HOME_ACTIVITY = "com.uc108.mobile.gameaggregation.ui.GameAggregationHomeActivity";
    private final static String SPLASH_ACTIVITY = "com.cymevo.m.hallhomemodule.ui.SplashActivity";
    private final static String START_ACTIVITY = "com.ct108.plugin.StartActivity";
    private final static String HOME_ACTIVITY_640 = "com.cymevo.m.hallhomemodule.ui.HallHomeActivity";
    private final static String HOME_ACTIVITY_650 = "com.cymevo.m.hallhomemodule.ui.HomeActivity";
    private final static String LOGIN_ACTIVITY_640 = "com.cymevo.m.hallhomemodule.ui.GameAggregationLoginActivity";
    private final static String H5_GAME_ACITIVTY = "com.ct108.h5game.H5GameActivity";

    /**
     * Matches three home names. isMainActivity matches only HOME_ACTIVITY_650, and
     * isAggregationActivity matches two home and two login names but not HOME_ACTIVITY_650.
     */
    public static boolean isHomeActivity(Activity acivity) {
        String className = acivity.getClass().getName();
        return HOME_ACTIVITY.equals(className) || HOME_ACTIVITY_640.equals(className) || HOME_ACTIVITY_650.equals(className);
    }

    public static boolean isMainActivity(Activity activity) {
        String className = activity.getClass().getName();
        return HOME_ACTIVITY_650.equals(className);
    }

    public static boolean isAggregationActivity(Activity activity) {
        String className = activity.getClass().getName();
        return HOME_ACTIVITY.equals(className) || LOGIN_ACTIVITY.equals(className)
                || HOME_ACTIVITY_640.equals(className) || LOGIN_ACTIVITY_640.equals(className);
    }

    public static boolean isStartActivity(Activity activity) {
        String className = activity.getClass().getName();
        return START_ACTIVITY.equals(className);
    }

    public static boolean isLoginActivity(Activity activity) {
        String className = activity.getClass().getName();
        return LOGIN_ACTIVITY.equals(className) || LOGIN_ACTIVITY_640.equals(className);
    }

    public static boolean isOldSplash(){
        boolean isOld= false;
        try {
            // True when the "tcyapp_versionName" meta-data string contains "6.4.": "6.4.2" gives
            // true and "6.5.0" gives false. Any exception, such as a missing entry, leaves the
            // result false.
            isOld= CommonUtils.getMetaInfoDataString("tcyapp_versionName").contains("6.4.");
        }catch (Exception e){

        }
        return isOld;
    }

    public static boolean isOpenGameAggregation() {
        return isOpenGameAggregation(null);
    }

    /**
     * With a null context, the flag is read through getApplicationInfo(), which queries the top
     * context's package manager with GET_META_DATA. A null ApplicationInfo from that path yields
     * false.
     */
    public static boolean isOpenGameAggregation(Context context) {
        ApplicationInfo info;
        if (context == null) {
            info = getApplicationInfo();
        } else {
            info = context.getApplicationInfo();
        }
        if (info == null) {
            return false;
        }
        // Bundle.getBoolean returns false when the key is absent.
        return info.metaData.getBoolean("isOpenGameAggregation");
    }


    /**
     * Returns null after printing the stack trace if the lookup throws, so callers must handle
     * null.
     */
    private static ApplicationInfo getApplicationInfo() {
        ApplicationInfo info = null;
        try {
            info = TcyPluginWrapper.getTopContext().getPackageManager().
                    getApplicationInfo(TcyPluginWrapper.getTopContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A null activity gives false. Otherwise the result is true only for the three runtime
     * PlatformActivity class names: plain, V and H.
     */
    public static boolean isGameActivity(Activity activity) {
        boolean isGame = false;
        if (activity == null) {
            return false;
        }
        String className = activity.getClass().getName();
        if ("com.uc108.mobile.runtime.PlatformActivity".equals(className)) {
            isGame = true;
        }else if ("com.uc108.mobile.runtime.PlatformActivityV".equals(className)) {
            isGame = true;
        } else if ("com.uc108.mobile.runtime.PlatformActivityH".equals(className)) {
            isGame = true;
        } else {
            isGame = false;
        }
        return isGame;
    }

    /**
     * True only when the manifest aggregation flag is on and the current game app ID is not
     * "3003".
     */
    public static boolean isInAggregationGame() {
        return isOpenGameAggregation() && !"3003".equals(CT108SDKManager.getInstance().getAppInfo().getGameAppID());
    }

    public static boolean isInH5Game() {
        // Precondition: the SDK's top context must be an Activity, because it is cast before its
        // class name is compared.
        return H5_GAME_ACITIVTY.equals(((Activity)CT108SDKManager.getInstance().getTopContext()).getClass().getName());
    }

    public static boolean isSplashActivity() {
        return SPLASH_ACTIVITY.equals(((Activity)CT108SDKManager.getInstance().getTopContext()).getClass().getName());
    }

    public static boolean isSplashActivity(Activity activity) {
        return SPLASH_ACTIVITY.equals(activity.getClass().getName());
    }

    public static boolean needDelayLogin(Context context) {
        return getMetaData(context, "needDelayLogin");
    }

    /**
     * Reads a boolean manifest meta-data entry through the package manager. An absent key gives
     * false, and a NameNotFoundException is printed and also gives false.
     */
    public static boolean getMetaData(Context context, String name) {
        boolean value = false;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            value = bundle.getBoolean(name);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
