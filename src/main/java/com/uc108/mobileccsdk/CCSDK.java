/*
 * Gives the install one stable id: the first getCuid call loads it from private preferences or, if
 * none is stored, makes a dashless random UUID and saves it; the single instance then caches the
 * value.
 */
package com.uc108.mobileccsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.UUID;

/**
 * The install's client id (CUID): made on first use and kept in the app's preferences.
 */
public class CCSDK {
    private static final CCSDK instance = new CCSDK();
    private String cuid;

    public static CCSDK getInstance() {
        return instance;
    }

    public synchronized String getCuid() {
        if (cuid == null) {
            // Needs CtGlobalDataCenter.applicationContext to be set already, as
            // HallApplication.onCreate does.
            SharedPreferences sp = CtGlobalDataCenter.applicationContext
                    .getSharedPreferences("ccsdk", Context.MODE_PRIVATE);
            cuid = sp.getString("cuid", null);
            if (cuid == null) {
                cuid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("cuid", cuid).apply();
            }
        }
        return cuid;
    }
}
