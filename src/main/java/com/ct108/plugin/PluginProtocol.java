package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;

import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.plugin.callback.OrderCreateCallback;
import com.ct108.sdk.channelutils.CommonUtils;
import com.ct108.sdk.payment.PaymentManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * A channel plugin: the channel's init, account and pay calls. The plugin layer makes the one the
 * channel settings name and keeps its config in pluginContext.
 */
public abstract class PluginProtocol {
    /**
     * Null until TcyPluginWrapper.init sets it, just before InitInActivity receives the same
     * object.
     */
    public ConfigInfo pluginContext;

    /**
     * Same shape as the callbacks in the callback package.
     */
    public interface RealNameRegisterCallback {
        void OnActionResult(int result, String msg, Hashtable<String, String> params);
    }

    public interface AntiQueryCallback {
        void OnActionResult(int result, String msg, Hashtable<String, String> params);
    }

    public abstract void InitInApplication(Context context);

    public abstract void InitInActivity(Context context, ConfigInfo config);

    public abstract void InitInStartActivity(Activity context, ConfigInfo config);

    public abstract String getUserId();

    public abstract String getUserName();

    public abstract boolean isLogined();

    public abstract void login();

    public abstract void logout();

    public abstract void accountSwitch();

    public abstract String getSessionID();

    public abstract boolean isMusicEnabled();

    /** Opens the channel's payment for an order the base flow created (res_client_* keys). */
    public abstract void OnPayOrder(Hashtable<String, String> order);

    public abstract void moreGame();

    public abstract void realNameRegister(RealNameRegisterCallback realNameRegisterCallback);

    public abstract void enterPlatform();

    public abstract void modifyName();

    public abstract void modifyPassword();

    public abstract void bindunbindPhone();

    public abstract void unbindPhone();

    public abstract void modifySex();

    public abstract void antiAddictionQuery(AntiQueryCallback callback);

    public abstract void waitingForExit(LogoutCallback callback);

    public abstract void openMobileLogin();

    public abstract void modifyMobileLogin();

    public abstract void verifybindLogin();

    public abstract void destroy();

    /** Appended verbatim to the sign-in query; none by default. */
    public String getLoginExtraUrl() {
        return null;
    }

    /** Sees the sign-in server's answer before it is handled. */
    public void onChannelLoginResponse(JSONObject response) {
    }

    /**
     * Creates the order for payInfo (Product_Id, Product_Price, Product_Name, ...) at the pay
     * server, makes it the last pay order and hands it to OnPayOrder. The callback, when given,
     * hears the creation result; a failure without one reaches the client as a failed pay.
     */
    public void startPay(final Hashtable<String, String> payInfo, final OrderCreateCallback orderCreateCallback) {
        // payInfo is copied into a new map, so later changes to it don't reach the order request.
        PaymentManager.getInstance().createOrder(new HashMap<String, Object>(payInfo), new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                // A missing "Data" object or order_no gives an empty order number, which counts as
                // a failure.
                String orderNo = data.optJSONObject("Data") == null ? "" : data.optJSONObject("Data").optString("order_no");
                // Only return_code 0 together with an order number succeeds; a missing return_code
                // reads as -1.
                if (data.optInt("return_code", -1) != 0 || orderNo.isEmpty()) {
                    failed(data.optString("message"));
                    return;
                }
                Hashtable<String, String> order = new Hashtable<String, String>();
                // Missing pay fields become empty strings, so OnPayOrder always finds all four
                // keys.
                order.put("res_client_props_id", CommonUtils.getValue(payInfo, "Product_Id", ""));
                order.put("res_client_price", CommonUtils.getValue(payInfo, "Product_Price", ""));
                order.put("res_client_title", CommonUtils.getValue(payInfo, "Product_Name", ""));
                // The order number travels to the channel as the user data.
                order.put("res_client_user_data", orderNo);
                // Recorded before the callback and OnPayOrder run, so both see it as the last
                // order.
                TcyPlugin.getInstance().setLastPayOrder(orderNo);
                // The callback hears of success before the payment opens.
                if (orderCreateCallback != null) {
                    orderCreateCallback.OnActionResult(0, data.optString("message"), order);
                }
                OnPayOrder(order);
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                // The message includes the HTTP error code.
                failed("订单创建失败(" + errorCode + ")");
            }

            private void failed(String msg) {
                if (orderCreateCallback != null) {
                    orderCreateCallback.OnActionResult(1, msg, null);
                } else {
                    // Without a callback, the failure goes to the plugin layer's pay result as
                    // code 2.
                    TcyPlugin.getInstance().onChannelPayed(2, msg, null);
                }
            }
        });
    }
}
