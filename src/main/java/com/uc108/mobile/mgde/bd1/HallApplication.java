package com.uc108.mobile.mgde.bd1;

import android.app.Application;

import com.ct108.download.CtDownloadManager;
import com.ct108.mobile.CtGGsdk;
import com.ct108.sdk.CT108SDKManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The app's start: creates what the modules expect to exist when the application starts.
 */
public class HallApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the SDK inits and the modules' singletons read applicationContext.
        CtGlobalDataCenter.applicationContext = getApplicationContext();
        CT108SDKManager.getInstance().initInApplication(this);
        // Readies the ad facade; without it every CtGGsdk call stays inert.
        CtGGsdk.initApplication(this);
        // Reloads the stored download records, so earlier tasks and an unfinished silent download
        // can be found after a restart.
        CtDownloadManager.getInstance().initDownloadMap();
    }
}
