/*
 * Stand-in for the account SDK's third-party sign-in: the third party's "openid" and
 * "accesstoken" sign in as name and token at the stand-in server.
 */
package com.ct108.sdk.identity.logic;

import android.content.Context;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;

import java.util.HashMap;

public class UserLoginHelper {
    private OnLoginCompletedListener loginCompleted;

    public UserLoginHelper(Context context) {
    }

    public void setLoginCompleted(OnLoginCompletedListener listener) {
        this.loginCompleted = listener;
    }

    public void thirdLogin(int type, String msg, HashMap<String, Object> data) {
        if (data == null) {
            loginCompleted.onLoginCompleted(-1, "缺少授权信息", null);
            return;
        }
        IdentityManager.getInstance().login(String.valueOf(data.get("openid")),
                String.valueOf(data.get("accesstoken")), loginCompleted);
    }
}
