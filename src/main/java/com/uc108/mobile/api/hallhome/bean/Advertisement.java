package com.uc108.mobile.api.hallhome.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A banner or advertisement: its picture and what a tap opens (type and content). */
public class Advertisement implements Serializable {
    public String id;
    public String title;
    public String picUrl;
    public int type;
    public String content;

    /** The advertisements of a server answer's array. */
    public static List<Advertisement> list(JSONArray array) {
        List<Advertisement> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // Every element must be a JSON object; for any other element optJSONObject gives null.
            JSONObject json = array.optJSONObject(i);
            Advertisement ad = new Advertisement();
            // Missing string fields become empty strings and a missing type becomes 0, never null.
            ad.id = json.optString("id");
            ad.title = json.optString("title");
            ad.picUrl = json.optString("picUrl");
            ad.type = json.optInt("type");
            ad.content = json.optString("content");
            list.add(ad);
        }
        return list;
    }
}
