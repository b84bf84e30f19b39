package com.cymevo.m.hallhomemodule.util;

import android.net.Uri;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The home page's background image: the first "picUrl" among the backgrounds of the home data,
 * kept across starts so that the page shows it as soon as it opens.
 */
public class HomePageBgManager {
    private static final String KEY_BG_URL = "home_page_bg_url";
    private static final HomePageBgManager instance = new HomePageBgManager();
    private String bgUrl;

    public static HomePageBgManager getInstance() {
        return instance;
    }

    /** Reads the background kept by the last home data. */
    public void initHomePageBgData() {
        bgUrl = HomeConfigManager.getInstance().getStringValue(KEY_BG_URL);
    }

    public void dealHomePageBgData(JSONArray homeData) {
        String url = "";
        for (int i = 0; homeData != null && i < homeData.length() && url.isEmpty(); i++) {
            JSONObject item = homeData.optJSONObject(i);
            url = item == null ? "" : item.optString("picUrl");
        }
        bgUrl = url;
        HomeConfigManager.getInstance().setStringValue(KEY_BG_URL, url);
    }

    /** The background to show, or null for none. */
    public Uri getHomePageUri() {
        if (bgUrl == null) {
            initHomePageBgData();
        }
        return TextUtils.isEmpty(bgUrl) ? null : Uri.parse(bgUrl);
    }
}
