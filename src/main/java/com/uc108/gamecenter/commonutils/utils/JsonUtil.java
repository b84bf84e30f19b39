package com.uc108.gamecenter.commonutils.utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** Every key with its value as text; null values are left out. */
    public static Hashtable<String, String> converToHashTable(JSONObject json) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!json.isNull(key)) {
                table.put(key, String.valueOf(json.opt(key)));
            }
        }
        return table;
    }

    /** The object under key; a missing or non-object value throws. */
    public static JSONObject getObject(JSONObject json, String key) throws JSONException {
        return json.getJSONObject(key);
    }

    /** The text under key, "" when missing. */
    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }

    /**
     * defaultValue comes back when key is missing or its value isn't a number.
     */
    public static int optInt(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    /** True when key is present with a non-null value. */
    public static boolean reallyHas(JSONObject json, String key) {
        return json != null && json.has(key) && !json.isNull(key);
    }

    public static JSONObject mapToJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
