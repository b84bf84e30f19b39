/*
 * Adapts the PluginProtocol contract to the DKPlatform payment SDK and to the Ct108UserSdk account
 * dialogs. InitInActivity stores the app ID and starts DKPlatform on the UI thread, while
 * PayPointCneter is touched on a background task. The init callback starts ads when aggregation is
 * off. Payments flow from startPay or startChannelPay into OnPayOrder, which launches PayActivityH
 * or PayActivityV with the order fields as extras. PayActivity then reports the outcome to
 * BdGamePayCallback. Account queries are answered from ProfileManager, IdentityManager and
 * UserDataCenter.
 */
package com.ct108.sdk.duokusingle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.PluginProtocol;
import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.callback.GamePayCallback;
import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.plugin.callback.OrderCreateCallback;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.channelutils.CommonUtils;
import com.ct108.sdk.channelutils.ExitCallback;
import com.ct108.sdk.channelutils.GameAggregationUtils;
import com.ct108.sdk.channelutils.JsonUtil;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.DKPlatformSettings;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.mobile.channelsdk.CtChannelInfoSDK;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class BridetraSingleSdkPlugin extends PluginProtocol {

    private static final String SDK_VERSION = "3.1.4";
    /**
     * Static; set from the config in InitInActivity and read by getPayParms, so it is null until
     * InitInActivity has run.
     */
    private static String appid;

    @Override
    public void InitInApplication(Context context) {

    }

    @Override
    public void InitInActivity(Context context, ConfigInfo config) {
        appid = config.getAppId();
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initSDK();
            }
        });
        // Calls PayPointCneter.getInstance() on a ThreadManager task, off the UI thread, before
        // any payment asks it for a pay point.
        ThreadManager.getInstance().addTask(new TaskBase() {
            @Override
            public void run() {
                PayPointCneter.getInstance();
            }
        });
    }

    private void initSDK() {
        // Parses "function_code" from the JSON response. A parse failure or missing key is caught
        // and printed, and ads are then not started.
        IDKSDKCallBack initCallback = new IDKSDKCallBack() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    int funcode = responseJson.getInt("function_code");
                    // 5001: SDK initialization finished
                    if (funcode == 5001) {
                        if (!GameAggregationUtils.isOpenGameAggregation()) {
                            initAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Orientation flag passed to DKPlatform: false whenever aggregation is on, otherwise
        // whether the top context is in landscape.
        boolean isHor;
        if (GameAggregationUtils.isOpenGameAggregation()) {
            isHor = false;
        } else {
            isHor = CommonUtils.isLandscape(CT108SDKManager.getInstance().getTopContext());
        }
        // Uses the SDK's top context as the Activity, not the context passed to InitInActivity,
        // and initialises in SDK_PAY mode.
        DKPlatform.getInstance().init(((Activity)CT108SDKManager.getInstance().getTopContext()), isHor,
                DKPlatformSettings.SdkMode.SDK_PAY, initCallback);
    }

    private void initAds() {
        // Starts the ad and data component; the response is only logged.
        DKPlatform.getInstance().bdgameInit(((Activity)CT108SDKManager.getInstance().getTopContext()), new IDKSDKCallBack() {
            @Override
            public void onResponse(String response) {
                Log.i("BaiduSdkPlugin", "Ads success");
            }
        });
    }

    @Override
    public void InitInStartActivity(Activity context, ConfigInfo config) {

    }

    @Override
    public String getUserId() {
        // getUserId and getSessionID both return the profile user ID as a string, so the session
        // ID equals the user ID.
        return ProfileManager.getInstance().getUserProfile().getUserId() + "";
    }

    @Override
    public String getUserName() {
        return UserDataCenter.getInstance().getUserName();
    }

    @Override
    public boolean isLogined() {
        return IdentityManager.getInstance().getUserIdentity().isLogined();
    }

    @Override
    public void login() {
        Ct108UserSdk.AutoLogin();
    }

    @Override
    public void logout() {

    }

    @Override
    public void accountSwitch() {
        Ct108UserSdk.ShowLoginDialog();
    }

    @Override
    public String getSessionID() {
        return ProfileManager.getInstance().getUserProfile().getUserId() + "";
    }

    @Override
    public boolean isMusicEnabled() {
        // Any non-zero value from the channel config counts as enabled.
        return ChannelConfigHelper.getInstance().isMusicEnabled() != 0;
    }

    /**
     * Picks PayActivityH when the top context is in landscape and PayActivityV otherwise, then
     * copies the four res_client_* order fields into the intent. A missing key becomes a null
     * extra, which PayActivity passes on unchanged.
     */
    @Override
    public void OnPayOrder(Hashtable<String, String> order) {
        final Context context = CT108SDKManager.getInstance().getTopContext();

        Intent intent;
        if (CommonUtils.isLandscape(context)) {
            intent = new Intent(context, PayActivityH.class);
        } else {
            intent = new Intent(context, PayActivityV.class);
        }
        intent.putExtra("res_client_props_id", order.get("res_client_props_id")); /* 三方应用侧对应道具ID */
        intent.putExtra("res_client_price", order.get("res_client_price")); /* 三方应用侧对应道具价格 */
        intent.putExtra("res_client_title", order.get("res_client_title")); /* 三方应用侧对应道具的title */
        intent.putExtra("res_client_user_data", order.get("res_client_user_data")); /* 三方应用侧透传参数 */
        context.startActivity(intent);

    }

    /**
     * Parses params.PayInfo.OrderInfo, a JSON string, into a Hashtable. A missing PayInfo or bad
     * JSON throws and is handled as a parse failure. Parse failures and empty orders both send
     * code 2 to gamePayCallback if one is given, else to TcyPlugin, and no payment screen is
     * launched.
     */
    public void startChannelPay(JSONObject parms, GamePayCallback gamePayCallback) {
        Hashtable<String, String> info;
        try {
            JSONObject payInfo = parms.optJSONObject("PayInfo");
            String oderinfo = payInfo.optString("OrderInfo");
            JSONObject oderInfoJson = new JSONObject(oderinfo);
            info = JsonUtil.converToHashTable(oderInfoJson);
        } catch (Exception e) {
            if (gamePayCallback != null) {
                gamePayCallback.OnActionResult(2, "订单参数解析失败", null);
            } else {
                TcyPlugin.getInstance().onChannelPayed(2, "订单参数解析失败", null);
            }
            return;
        }
        if (info.isEmpty()) {
            if (gamePayCallback != null) {
                gamePayCallback.OnActionResult(2, "订单参数缺少", null);
            } else {
                TcyPlugin.getInstance().onChannelPayed(2, "订单参数缺少", null);
            }
            return;
        }
        // Registering before OnPayOrder lets PayActivity's result reach this caller. A null
        // callback clears any earlier registration, so the result goes to TcyPlugin.
        BdGamePayCallback.getInstance().setGamePayCallback(gamePayCallback);
        OnPayOrder(info);
    }

    @Override
    public void startPay(Hashtable<String, String> payInfo, OrderCreateCallback orderCreateCallback) {
        // Adds "Product_Id" only when PayPointCneter returns a non-empty pay point; otherwise the
        // order reaches the base implementation unchanged.
        String payPoint = PayPointCneter.getInstance().getPayPoint(payInfo);
        if (!TextUtils.isEmpty(payPoint)) {
            payInfo.put("Product_Id", payPoint);
        }
        super.startPay(payInfo, orderCreateCallback);
    }

    @Override
    public void moreGame() {

    }


    @Override
    public void realNameRegister(RealNameRegisterCallback realNameRegisterCallback) {

    }

    @Override
    public void enterPlatform() {
        Ct108UserSdk.ShowUserCenter();
    }

    @Override
    public void modifyName() {
        Ct108UserSdk.ShowModifyNameDialog();
    }

    @Override
    public void modifyPassword() {
        Ct108UserSdk.ShowModifyPasswordDialog();
    }

    @Override
    public void bindunbindPhone() {
        Ct108UserSdk.ShowBindUnbindPhoneDialog();
    }

    @Override
    public void unbindPhone() {
        Ct108UserSdk.ShowUnbindPhoneDialog();
    }

    @Override
    public void modifySex() {
        Ct108UserSdk.ShowModifySexDialog();
    }

    @Override
    public void antiAddictionQuery(final AntiQueryCallback callback) {

    }
    
    @Override
    public void waitingForExit(final LogoutCallback callback) {
        // In an aggregation game, the method reports code 7 through TcyListenerWrapper without
        // showing the channel exit flow. Otherwise it shows DKPlatform's exit flow and, on any
        // response, calls ExitCallback.exit with the callback and 500.
        if(GameAggregationUtils.isInAggregationGame()){
            TcyListenerWrapper.getInstance().onCallback(7, null, null);
        }else{
            final Activity topActivity = (Activity)CT108SDKManager.getInstance().getTopContext();
            DKPlatform.getInstance().bdgameExit(topActivity, new IDKSDKCallBack() {
                @Override
                public void onResponse(String response) {
                    ExitCallback.exit(callback, 500);
                }
            });
        }
    }

    @Override
    public void openMobileLogin() {
        Ct108UserSdk.ShowOpenMobileLoginDialog();
    }

    @Override
    public void modifyMobileLogin() {
        Ct108UserSdk.ShowModifyMobileLoginDialog();
    }

    @Override
    public void verifybindLogin() {
        Ct108UserSdk.ShowVerifyHadBindDialog();
    }

    @Override
    public void destroy() {
    }

    /**
     * Builds the payment parameter JSON with an empty OpenId, UserType "0", the app ID stored by
     * InitInActivity, the SDK's cooperate-way and channel IDs, and PayPointCneter's H5 pay point
     * for money. A JSONException is printed and the partly filled object is returned.
     */
    public JSONObject getPayParms(int money) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OpenId", "");
            jsonObject.put("PartnerAppId", appid);
            jsonObject.put("UserType", "0");
            jsonObject.put("CooperateWayId", CT108SDKManager.getInstance().getAppInfo().getCooperateWayId());
            jsonObject.put("ClientChannelId", CtChannelInfoSDK.getInstance().getTcyPayChannel());
            jsonObject.put("PublishChannel", CtChannelInfoSDK.getInstance().getTcyChannel());
            jsonObject.put("StoreProductId", PayPointCneter.getInstance().getH5PayPoint(money));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
