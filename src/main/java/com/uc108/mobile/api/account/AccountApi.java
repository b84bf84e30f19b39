package com.uc108.mobile.api.account;

import android.app.Activity;
import android.content.Context;

import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.Hashtable;

/** The account: the signed-in user, the login flags and the plugin layer's start. */
public interface AccountApi {
    /** Hears the plugin layer's results (login, logout, pay...) by code. */
    interface TcyPluginWrapperInitListener {
        /**
         * code picks the event; msg and params carry its details.
         */
        void onCallback(int code, String msg, Hashtable<String, String> params);
    }

    UserInfo getLastUserInfo();

    /**
     * True once a one-key registration has been seen in this process.
     */
    boolean isRegisteredByOneKey();

    void openUpgradeAccountStep1(Context context);

    void setLoginOutFlag(boolean loginOut);

    void tcyPluginWrapperInit(Activity activity, TcyPluginWrapperInitListener listener);
}
