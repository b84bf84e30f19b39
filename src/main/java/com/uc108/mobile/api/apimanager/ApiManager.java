/*
 * Single access point for the hall's seven APIs: each getter creates its implementation on the
 * first call and returns that same instance afterwards, so state held inside an implementation,
 * such as the account flags or ProfileApiImpl's caches, lasts as long as the process. The getters
 * are synchronized on the class, so two threads making the first call together still end up with
 * one instance. prefs() names the preferences file the implementations use for values that must
 * survive a restart.
 */
package com.uc108.mobile.api.apimanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.api.game.GameApi;
import com.uc108.mobile.api.gameaggregation.GameAggregationApi;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.gamecenter.friendmodule.FriendApiImpl;

/** Hands out the one implementation of each hall API, made on first use. */
public class ApiManager {
    private static AccountApi accountApi;
    private static FriendApi friendApi;
    private static GameAggregationApi gameAggregationApi;
    private static GameApi gameApi;
    private static HallApi hallApi;
    private static HallHomeApi hallHomeApi;
    private static ProfileApi profileApi;

    /**
     * The assignment inside the ternary stores the new instance and returns it in one expression;
     * every getter below follows the same pattern.
     */
    public static synchronized AccountApi getAccountApi() {
        return accountApi != null ? accountApi : (accountApi = new AccountApiImpl());
    }

    public static synchronized FriendApi getFriendApi() {
        return friendApi != null ? friendApi : (friendApi = new FriendApiImpl());
    }

    public static synchronized GameAggregationApi getGameAggregationApi() {
        return gameAggregationApi != null ? gameAggregationApi : (gameAggregationApi = new GameAggregationApiImpl());
    }

    public static synchronized GameApi getGameApi() {
        return gameApi != null ? gameApi : (gameApi = new GameApiImpl());
    }

    public static synchronized HallApi getHallApi() {
        return hallApi != null ? hallApi : (hallApi = new HallApiImpl());
    }

    public static synchronized HallHomeApi getHallHomeApi() {
        return hallHomeApi != null ? hallHomeApi : (hallHomeApi = new HallHomeApiImpl());
    }

    public static synchronized ProfileApi getProfileApi() {
        return profileApi != null ? profileApi : (profileApi = new ProfileApiImpl());
    }

    /** Where the APIs keep what must outlast the process. */
    public static SharedPreferences prefs() {
        // Looked up on each call rather than cached, so CtGlobalDataCenter.applicationContext must
        // be set before any API touches preferences.
        return CtGlobalDataCenter.applicationContext.getSharedPreferences("hall_api", Context.MODE_PRIVATE);
    }
}
