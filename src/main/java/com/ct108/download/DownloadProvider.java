/*
 * Stores download tasks as rows of one SQLite table keyed by task id. db() builds the
 * SQLiteOpenHelper lazily and builds a new one when the global application context changes; every
 * public method is synchronized on the provider and goes through it. toValues and query map the
 * same ten fields, so a field added to DownloadTask needs both, plus its column in COLUMNS and in
 * the CREATE TABLE. Reads come back newest first by start_time.
 */
package com.ct108.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps download tasks in SQLite so they outlive the process.
 */
public class DownloadProvider {
    private static final String TABLE = "download_task";
    /**
     * query reads the cursor by index in this order, so the order here and in query must match.
     */
    private static final String[] COLUMNS = {"id", "url", "name", "status", "finished_size",
            "total_size", "speed", "start_time", "save_path", "silent"};

    private SQLiteOpenHelper helper;
    private Context helperContext;

    private synchronized SQLiteDatabase db() {
        Context context = CtGlobalDataCenter.applicationContext;
        // Compares the context by reference; a different context gets a new helper on the same
        // database file.
        if (helper == null || helperContext != context) {
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "ct_download.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // The table is made only when the database file is first created, at version
                    // 1.
                    db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, name TEXT,"
                            + " status INTEGER, finished_size INTEGER, total_size INTEGER, speed INTEGER,"
                            + " start_time INTEGER, save_path TEXT, silent INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static ContentValues toValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getUrl());
        values.put("name", task.getName());
        values.put("status", task.getStatus());
        values.put("finished_size", task.getDownloadFinishedSize());
        values.put("total_size", task.getDownloadTotalSize());
        values.put("speed", task.getDownloadSpeed());
        values.put("start_time", task.getStartTime());
        values.put("save_path", task.getDownloadSavePath());
        // Stored as 1 or 0; query reads it back as true only for 1.
        values.put("silent", task.getIsSilent() ? 1 : 0);
        return values;
    }

    private List<DownloadTask> query(String selection, String[] args, String limit) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // Sorting by start_time descending means a limit of "1" returns the newest matching row.
        Cursor cursor = db().query(TABLE, COLUMNS, selection, args, null, null, "start_time DESC", limit);
        try {
            while (cursor.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.setId(cursor.getString(0));
                task.setUrl(cursor.getString(1));
                task.setName(cursor.getString(2));
                task.setStatus(cursor.getInt(3));
                task.setDownloadFinishedSize(cursor.getLong(4));
                task.setDownloadTotalSize(cursor.getLong(5));
                task.setDownloadSpeed(cursor.getLong(6));
                task.setStartTime(cursor.getLong(7));
                task.setDownloadSavePath(cursor.getString(8));
                task.setIsSilent(cursor.getInt(9) == 1);
                tasks.add(task);
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    public synchronized List<DownloadTask> getAllDownloadTask() {
        return query(null, null, null);
    }

    public synchronized DownloadTask findDownloadTaskById(String id) {
        // id is the primary key, so there is at most one row.
        List<DownloadTask> tasks = query("id = ?", new String[]{id}, "1");
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /** The latest silent task that has not finished, or null. */
    public synchronized DownloadTask getUnfinishSilentDownloadTask() {
        // 16 is the finished status, so this picks the silent task with the latest start_time
        // whose status is anything else.
        List<DownloadTask> tasks = query("silent = 1 AND status <> 16", null, "1");
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public synchronized void saveDownloadTask(DownloadTask task) {
        // CONFLICT_REPLACE overwrites the whole row of an id already stored, so saving works as
        // insert or overwrite.
        db().insertWithOnConflict(TABLE, null, toValues(task), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Changes the stored record of the task; a task with no record stays unstored. */
    public synchronized void updateDownloadTask(DownloadTask task) {
        // Matches by id alone; every other column is overwritten from the task.
        db().update(TABLE, toValues(task), "id = ?", new String[]{task.getId()});
    }

    public synchronized void deleteDownloadTask(DownloadTask task) {
        db().delete(TABLE, "id = ?", new String[]{task.getId()});
    }
}
