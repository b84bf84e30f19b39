/*
 * Sends the hall's game list requests and keeps GameCacheManager current. getListAllGame either
 * answers straight from the cache or asks the server. In the server case it stores the answer in
 * the cache while parsing, and only then calls the listener, which reads the games back from the
 * cache. The form without a listener can then announce GAME_CENTER_UPDATE. getGameCenterStatus
 * sends the cached updateTime so the server can say whether a newer list exists, and
 * uploadInstallAllAppsAndGames posts the installed package names.
 */
package com.uc108.mobile.gamelibrary.request;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.apimanager.HallServer;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.bean.TcyTag;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game list requests: the list itself, whether it changed, and the games installed here. */
public class GameRequestManager {
    private static final GameRequestManager instance = new GameRequestManager();

    public static GameRequestManager getInstance() {
        return instance;
    }

    public static abstract class AbstractListGameCenterListener {
        public abstract void onResult(List<AppBean> result, String updateTime, List<TcyTag> gameCategoryList, List<TcyTag> openRoomGameCategoryList);

        public abstract void onError(int statusCode, String error);
    }

    public static abstract class AbstractGameCenterStatusListener {
        public abstract void onResult(boolean needUpdate);

        /**
         * Errors are ignored by default; only the result has to be handled.
         */
        public void onError(int statusCode) {
        }
    }

    /**
     * Asks the game list and fills the cache with it before the listener hears it; fromCache
     * answers from the cache without asking.
     */
    public void getListAllGame(final AbstractListGameCenterListener listener, String tag, boolean fromCache) {
        // From the cache, the listener is called at once on the caller's thread. The two category
        // lists are empty because GameCacheManager gives no categories.
        if (fromCache) {
            listener.onResult(GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC | GameMode.MODE_OPEN_ROOM),
                    GameCacheManager.getInstance().getUpdateTime(), new ArrayList<TcyTag>(), new ArrayList<TcyTag>());
            return;
        }
        HallServer.send(new BaseRequest<Object, JSONObject>(HallServer.url("/hall/games"), "GET", null, new BaseListener<JSONObject>(new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                // The games come from the cache that parseContent has just filled, not from data,
                // so result matches the cached list; updateTime and the categories come from data.
                listener.onResult(GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC | GameMode.MODE_OPEN_ROOM), data.optString("updateTime"),
                        tags(data.optJSONArray("categories")), tags(data.optJSONArray("openRoomCategories")));
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                // When there is no exception, the message is reported as an empty string.
                listener.onError(errorCode, e == null ? "" : e.getMessage());
            }
        }) {
            @Override
            public JSONObject parseContent(String content) throws Exception {
                // parseContent stores the answer before onSuccess runs. If the content is not
                // JSON, or writing the cache file throws, the exception leaves parseContent and
                // the in-memory list keeps the previous answer.
                JSONObject data = new JSONObject(content);
                GameCacheManager.getInstance().setGameList(data);
                return data;
            }
        }), tag);
    }

    /** As above with no listener; with sendBroadcast the filled cache is announced as GAME_CENTER_UPDATE. */
    public void getListAllGame(boolean fromCache, final boolean sendBroadcast) {
        getListAllGame(new AbstractListGameCenterListener() {
            @Override
            public void onResult(List<AppBean> result, String updateTime, List<TcyTag> gameCategoryList, List<TcyTag> openRoomGameCategoryList) {
                // Receivers of GAME_CENTER_UPDATE hear this whether the list came from the cache
                // or from the server.
                if (sendBroadcast) {
                    BroadcastManager.getInstance().sendLocalBroadcast(new Intent(GameBroadCastManager.ACTION_GAME_CENTER_UPDATE));
                }
            }

            // Failures are dropped and no broadcast is sent.
            @Override
            public void onError(int statusCode, String error) {
            }
        }, null, fromCache);
    }

    private static List<TcyTag> tags(JSONArray array) {
        List<TcyTag> tags = new ArrayList<>();
        // A null array gives an empty list. Each element is read as an object with "id" and
        // "name", and missing values become 0 and "".
        for (int i = 0; array != null && i < array.length(); i++) {
            TcyTag tag = new TcyTag();
            tag.id = array.optJSONObject(i).optInt("id");
            tag.name = array.optJSONObject(i).optString("name");
            tags.add(tag);
        }
        return tags;
    }

    /** Asks whether the server's game list is newer than the cached one. */
    public void getGameCenterStatus(final AbstractGameCenterStatusListener listener, String tag) {
        // The cached updateTime is the only parameter, and it is "" when nothing is cached.
        HallServer.get("/hall/games/status", Collections.singletonMap("updateTime", GameCacheManager.getInstance().getUpdateTime()), tag,
                new BaseListener.Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, BaseResponse response) {
                        // optBoolean gives false when the server's answer lacks needUpdate, so no
                        // update is reported then.
                        listener.onResult(data.optBoolean("needUpdate"));
                    }

                    @Override
                    public void onError(int errorCode, Exception e, BaseResponse response) {
                        listener.onError(errorCode);
                    }
                });
    }

    /** Tells the server which apps, and so which of its games, are installed here. */
    public void uploadInstallAllAppsAndGames() {
        StringBuilder packages = new StringBuilder();
        for (PackageInfo info : CtGlobalDataCenter.applicationContext.getPackageManager().getInstalledPackages(0)) {
            // A separator is added only when something comes before it, giving for example
            // "com.a,com.b" with no leading or trailing comma.
            packages.append(packages.length() > 0 ? "," : "").append(info.packageName);
        }
        // Copying the user parameters into a new map lets packages be added without changing the
        // map HallServer.user() returned.
        Map<String, String> params = new HashMap<>(HallServer.user());
        params.put("packages", packages.toString());
        // With no tag and no listener, the upload's result is not observed.
        HallServer.post("/hall/installed", params, null, null);
    }
}
