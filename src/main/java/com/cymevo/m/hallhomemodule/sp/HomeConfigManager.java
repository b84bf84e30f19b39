/*
 * Wraps the private "home_config" SharedPreferences file in a lazily created singleton. The
 * constructor reads CtGlobalDataCenter.applicationContext, so that context must be set before the
 * first getInstance. Missing keys read as false or "".
 */
package com.cymevo.m.hallhomemodule.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/** The hall home's settings, kept in SharedPreferences. */
public class HomeConfigManager {
    private static HomeConfigManager instance;
    private final SharedPreferences sp;

    private HomeConfigManager() {
        sp = CtGlobalDataCenter.applicationContext.getSharedPreferences("home_config", Context.MODE_PRIVATE);
    }

    public static synchronized HomeConfigManager getInstance() {
        if (instance == null) {
            instance = new HomeConfigManager();
        }
        return instance;
    }

    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a set already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public String getStringValue(String key) {
        // A missing key gives "" rather than null, so callers need no null check.
        return sp.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
