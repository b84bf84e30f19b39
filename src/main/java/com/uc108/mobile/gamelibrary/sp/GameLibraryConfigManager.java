/*
 * A lazily created singleton over the private "gamelibrary_config" preferences. Because
 * getInstance is synchronized, only one instance is built even when several threads call it first.
 */
package com.uc108.mobile.gamelibrary.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/** The game library's settings, kept in SharedPreferences. */
public class GameLibraryConfigManager {
    private static GameLibraryConfigManager instance;
    private final SharedPreferences sp;

    private GameLibraryConfigManager() {
        sp = CtGlobalDataCenter.applicationContext.getSharedPreferences("gamelibrary_config", Context.MODE_PRIVATE);
    }

    public static synchronized GameLibraryConfigManager getInstance() {
        if (instance == null) {
            instance = new GameLibraryConfigManager();
        }
        return instance;
    }

    public void setBooleanValue(String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }
}
