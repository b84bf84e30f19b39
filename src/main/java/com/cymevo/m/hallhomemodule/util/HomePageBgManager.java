package com.cymevo.m.hallhomemodule.util;

import android.net.Uri;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home page's background picture: the first of the home data's backgrounds, kept in the
 * settings so the next start shows it before the home data arrives.
 */
public class HomePageBgManager {
    private static final String KEY_BG_URL = "home_page_bg_url";
    private static HomePageBgManager instance;
    /**
     * This stays null until it is read from the settings. An empty string means there is no
     * picture.
     */
    private String bgUrl;

    public static synchronized HomePageBgManager getInstance() {
        if (instance == null) {
            instance = new HomePageBgManager();
        }
        return instance;
    }

    public void initHomePageBgData() {
        bgUrl = HomeConfigManager.getInstance().getStringValue(KEY_BG_URL);
    }

    public void dealHomePageBgData(JSONArray backgrounds) {
        JSONObject first = backgrounds == null ? null : backgrounds.optJSONObject(0);
        // A missing list, first entry or picUrl is stored as "". The next start then shows no
        // picture rather than an old one.
        bgUrl = first == null ? "" : first.optString("picUrl");
        HomeConfigManager.getInstance().setStringValue(KEY_BG_URL, bgUrl);
    }

    /** The picture's address, or null when there is none. */
    public Uri getHomePageUri() {
        // The value is read from the settings on first use, in case initHomePageBgData has not
        // run.
        if (bgUrl == null) {
            initHomePageBgData();
        }
        return TextUtils.isEmpty(bgUrl) ? null : Uri.parse(bgUrl);
    }
}
