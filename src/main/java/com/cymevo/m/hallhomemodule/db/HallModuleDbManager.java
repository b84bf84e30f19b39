/*
 * Keeps one row per user with a count and a timestamp in a small SQLite database, reached only
 * through db(). Reads first fill zero defaults, then overwrite them from the user's row if there
 * is one. Writes replace the whole row keyed by user id.
 */
package com.cymevo.m.hallhomemodule.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.HashMap;
import java.util.Map;

/** The hall module's database: per user, how often and when they logged in without upgrading. */
public class HallModuleDbManager {
    private static final String TABLE = "login_no_upgrade";
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private static synchronized SQLiteDatabase db() {
        // The helper is rebuilt when the global application context is a different object from the
        // one it was made with, so it is tied to the current context.
        if (helper == null || helperContext != CtGlobalDataCenter.applicationContext) {
            helperContext = CtGlobalDataCenter.applicationContext;
            helper = new SQLiteOpenHelper(CtGlobalDataCenter.applicationContext, "hall_module.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, times INTEGER, time_mills INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Opens or creates the database file. onCreate runs only when the file is new, creating
        // the single table.
        return helper.getWritableDatabase();
    }

    /** "times" (Integer) and "timeMills" (Long) of the user; 0 for a user not stored. */
    public static Map<String, Object> getUserLoginNoUpgradeTimes(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("times", 0);
        map.put("timeMills", 0L);
        // Try-with-resources closes the cursor even if reading fails. An unknown user gives no
        // row, so the zero defaults are returned.
        try (Cursor cursor = db().rawQuery("SELECT times, time_mills FROM " + TABLE + " WHERE user_id = ?", new String[]{userId})) {
            if (cursor.moveToFirst()) {
                map.put("times", cursor.getInt(0));
                map.put("timeMills", cursor.getLong(1));
            }
        }
        return map;
    }

    public static void replaceUserLoginNoUpgradeTimes(String userId, int times, long timeMills) {
        // REPLACE removes any row with the same user_id primary key before inserting, so each user
        // keeps at most one row.
        db().execSQL("REPLACE INTO " + TABLE + " (user_id, times, time_mills) VALUES (?, ?, ?)",
                new Object[]{userId, times, timeMills});
    }
}
