/*
 * Forwards the host activity's lifecycle events to DKPlatform. For activities that
 * GameAggregationUtils.isGameActivity accepts, onCreate schedules ad initialisation and onDestroy
 * calls stopSuspenstionService. onResume and onPause resume and pause platform statistics for
 * every hosted activity, and the remaining hooks do nothing.
 */
package com.ct108.sdk.duokusingle;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ct108.plugin.IPluginActivity;
import com.ct108.sdk.channelutils.GameAggregationUtils;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.cymevo.m.ctthread.ThreadManager;

public class BridetraSingleSdkPluginActivity extends IPluginActivity {
    public BridetraSingleSdkPluginActivity(Activity context) {
        super(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate() {
        if (GameAggregationUtils.isGameActivity(getContext())){
            initAds();
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onResume() {
        DKPlatform.getInstance().resumeBaiduMobileStatistic(getContext());
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    	DKPlatform.getInstance().pauseBaiduMobileStatistic(getContext());
    }

    @Override
    public void onDestroy() {
        if (GameAggregationUtils.isGameActivity(getContext())){
            DKPlatform.getInstance().stopSuspenstionService(getContext());
        }
    }

    @Override
    public void finish() {
    }
    
    /**
     * Posts bdgameInit to the main thread handler with a 500 ms delay after onCreate; its response
     * is only logged.
     */
    private void initAds() {
        // 初始化数据采集，广告投放接口
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DKPlatform.getInstance().bdgameInit(getContext(), new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("BridetraSingleSdkPlugin", "Ads success , params : " + response);
                    }
                });
            }
        }, 500);
    }
    
    
}
