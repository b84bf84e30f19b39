// Stand-in for the channel SDK's entry point: init, the pay center (the SMS payment dialog),
// the data-collection start, the exit dialog, statistics sessions and the floating-window service.
package com.bridetra.platform.single;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core.PlatformManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.payment.PaymentDialog;

public class DKPlatform {
    private static final String TAG = "DKPlatform";
    private static DKPlatform instance;

    public static synchronized DKPlatform getInstance() {
        if (instance == null) {
            instance = new DKPlatform();
        }
        return instance;
    }

    /** Starts the SDK; 5001 answers that it is ready. */
    public void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode mode,
            IDKSDKCallBack callback) {
        PlatformManager.getInstance().setContext(activity);
        Log.i(TAG, "init " + mode + (isLandscape ? " landscape" : " portrait"));
        callback.onResponse("{\"function_code\":5001}");
    }

    /**
     * Shows the payment dialog for the prop. It answers once: 3010 paid, 3011 failed, 3012
     * cancelled. The second callback is the SDK's optional one, which the app does not pass.
     */
    public void invokePayCenterActivity(Activity activity, GamePropsInfo props,
            IDKSDKCallBack payCallback, IDKSDKCallBack optional) {
        new PaymentDialog(activity, props, payCallback).show();
    }

    /** Starts data collection and ad delivery. */
    public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
        Log.i(TAG, "data collection started for " + activity.getPackageName());
        callback.onResponse("{\"function_code\":5002}");
    }

    /** The exit dialog: it answers when the player chooses to leave, and not on 取消. */
    public void bdgameExit(Activity activity, final IDKSDKCallBack callback) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResponse("{\"function_code\":5003}");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void pauseBaiduMobileStatistic(Context context) {
        Log.i(TAG, "statistics session paused: " + context.getClass().getName());
    }

    public void resumeBaiduMobileStatistic(Context context) {
        Log.i(TAG, "statistics session resumed: " + context.getClass().getName());
    }

    public void stopSuspenstionService(Context context) {
        Log.i(TAG, "floating window service stopped for " + context.getClass().getName());
    }
}
