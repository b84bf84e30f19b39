package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;

import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.plugin.callback.OrderCreateCallback;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * A channel plugin: the channel's init, account and pay calls. The plugin layer makes the one the
 * channel settings name and keeps its config in pluginContext.
 */
public abstract class PluginProtocol {
    public ConfigInfo pluginContext;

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

    public void startPay(Hashtable<String, String> payInfo, OrderCreateCallback orderCreateCallback) {
    }
}
