/*
 * Implements the account API over the plugin layer and Ct108UserUtils: the last user and the
 * upgrade screen come straight from them, while the one-key registration and logout flags live on
 * this instance, which ApiManager keeps for the process.
 */
package com.uc108.mobile.api.apimanager;

import android.app.Activity;
import android.content.Context;

import android.content.Intent;
import com.ct108.plugin.TcyListener;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.UpgradeAccountActivity;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.Hashtable;

class AccountApiImpl implements AccountApi {
    /** The plugin layer's code for an account it has just registered. */
    private static final int CODE_REGISTERED = 24;
    private boolean registeredByOneKey;
    /**
     * Package-visible so code in this package can read it; in this class only setLoginOutFlag
     * writes it.
     */
    boolean loginOut;

    @Override
    public UserInfo getLastUserInfo() {
        return Ct108UserUtils.getLastUserInfo();
    }

    @Override
    public boolean isRegisteredByOneKey() {
        return registeredByOneKey;
    }

    @Override
    public void openUpgradeAccountStep1(Context context) {
        context.startActivity(new Intent(context, UpgradeAccountActivity.class));
    }

    @Override
    public void setLoginOutFlag(boolean loginOut) {
        this.loginOut = loginOut;
    }

    /** Starts the plugin layer; its results reach the listener, and a registration is kept. */
    @Override
    public void tcyPluginWrapperInit(Activity activity, final TcyPluginWrapperInitListener listener) {
        TcyPluginWrapper.init(activity, new TcyListener() {
            @Override
            public void onCallback(int code, String msg, Hashtable<String, String> params) {
                // The flag is set before the caller's listener runs, so that listener already sees
                // isRegisteredByOneKey as true; nothing here resets it, and it stays false until
                // tcyPluginWrapperInit has run and this code arrives.
                if (code == CODE_REGISTERED) {
                    registeredByOneKey = true;
                }
                listener.onCallback(code, msg, params);
            }
        });
    }
}
