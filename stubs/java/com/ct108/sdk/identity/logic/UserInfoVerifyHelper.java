/*
 * Stand-in for the account SDK's bind-info check: logs what the signed-in user has bound.
 */
package com.ct108.sdk.identity.logic;

import android.util.Log;

import com.ct108.sdk.profile.ProfileManager;

public class UserInfoVerifyHelper {
    private static final UserInfoVerifyHelper instance = new UserInfoVerifyHelper();

    public static UserInfoVerifyHelper getInstance() {
        return instance;
    }

    public void obtainThirdBindInfo() {
        Log.i("UserInfoVerifyHelper", "user " + ProfileManager.getInstance().getUserProfile().getUserId()
                + " phone bound: " + ProfileManager.getInstance().getUserIdentity().isMobilePhoneBound());
    }
}
