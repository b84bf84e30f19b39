/*
 * Keeps the game list answer as JSON in game_list.json under the app's files folder, and as
 * AppBean objects in memory. Readers go through all(), which loads the file the first time it is
 * needed and falls back to an empty list when the file is missing or unreadable. setGameList
 * writes the file and then replaces the memory copy. Every method that touches the list runs under
 * the instance lock, so a reader never sees a half-filled list.
 */
package com.uc108.mobile.gamelibrary.cache;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.FileUtils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game list as the server last gave it, kept in a file so that it is there at the next start.
 */
public class GameCacheManager {
    private static final GameCacheManager instance = new GameCacheManager();
    private JSONObject gameList;
    private List<AppBean> appBeans;
    /**
     * The file the memory copy was loaded from; while file() returns the same path, all() does not
     * read the file again.
     */
    private File loadedFrom;

    public static GameCacheManager getInstance() {
        return instance;
    }

    private static File file() {
        return new File(CtGlobalDataCenter.applicationContext.getFilesDir(), "game_list.json");
    }

    private synchronized List<AppBean> all() {
        // Files are compared by path, so the file is read once per process. loadedFrom is set
        // before reading, so a failed read is not retried and leaves an empty list.
        if (!file().equals(loadedFrom)) {
            loadedFrom = file();
            try {
                fill(new JSONObject(FileUtils.readText(new FileInputStream(file()))));
            } catch (Exception e) {
                fill(new JSONObject());
            }
        }
        return appBeans;
    }

    private void fill(JSONObject list) {
        gameList = list;
        appBeans = new ArrayList<>();
        JSONArray games = list.optJSONArray("games");
        // A missing "games" array gives an empty list. Fields missing from a game fall back to
        // optString's "" or optInt's 0.
        for (int i = 0; games != null && i < games.length(); i++) {
            JSONObject json = games.optJSONObject(i);
            AppBean bean = new AppBean();
            bean.appId = json.optString("appId");
            bean.appName = json.optString("appName");
            bean.gameAbbreviation = json.optString("gameAbbreviation");
            bean.gamePackageName = json.optString("gamePackageName");
            bean.appType = json.optInt("appType");
            bean.appIcon = json.optString("appIcon");
            bean.downloadUrl = json.optString("downloadUrl");
            bean.gameVersionCode = json.optInt("gameVersionCode");
            bean.gameModes = json.optInt("gameModes");
            bean.updateTime = json.optString("updateTime");
            appBeans.add(bean);
        }
    }

    /** Keeps a game list answer, in place of the one before. */
    public synchronized void setGameList(JSONObject answer) throws Exception {
        // If opening or writing the file throws, fill is never reached and the memory copy keeps
        // the previous list.
        FileOutputStream out = new FileOutputStream(file());
        try {
            out.write(answer.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        fill(answer);
    }

    public synchronized String getUpdateTime() {
        all();
        // Returns "" when nothing is cached or the cached answer has no updateTime.
        return gameList.optString("updateTime");
    }

    /** The games that support the mode (a GameMode value). */
    public synchronized List<AppBean> getAppBeans(int mode) {
        List<AppBean> beans = new ArrayList<>();
        // Each call builds a new list, so callers may change it without touching the cache.
        for (AppBean bean : all()) {
            if (bean.supportGameMode(mode)) {
                beans.add(bean);
            }
        }
        return beans;
    }

    public synchronized AppBean getAppCacheByAbbr(String abbr) {
        for (AppBean bean : all()) {
            // The first game with that abbreviation wins. gameAbbreviation cannot be null after
            // fill, because optString falls back to "".
            if (bean.gameAbbreviation.equals(abbr)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Not synchronized itself; getAppBeans takes the lock.
     */
    public boolean isGameListNotEmpty(int mode) {
        return !getAppBeans(mode).isEmpty();
    }
}
