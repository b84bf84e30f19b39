package com.ct108.sdk.channelutils;

import java.util.Hashtable;
import java.util.Iterator;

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

    /** The text under key in the JSON text; "" when the text is not JSON or has no such key. */
    public static String getStringFromJsonStr(String jsonStr, String key) {
        try {
            return new JSONObject(jsonStr).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
