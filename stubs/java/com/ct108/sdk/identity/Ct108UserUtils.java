/*
 * Stand-in for the account SDK's saved accounts: the last signed-in user, kept in the app's
 * preferences.
 */
package com.ct108.sdk.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

public class Ct108UserUtils {

    private static SharedPreferences prefs() {
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("ct108_last_user", Context.MODE_PRIVATE);
    }

    /** Null when no user has signed in on this device. */
    public static UserInfo getLastUserInfo() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains("userid")) {
            return null;
        }
        return new UserInfo(prefs.getInt("userid", 0), prefs.getString("name", ""), prefs.getString("password", ""));
    }

    static void saveLastUserInfo(UserInfo info) {
        prefs().edit().putInt("userid", info.getUserId()).putString("name", info.getName())
                .putString("password", info.getPassword()).apply();
    }
}
