package com.ct108.sdk.channelutils;

import java.util.Hashtable;

import org.json.JSONObject;

public class JsonUtil {

    /** Every key with its value as text; null values are left out. */
    public static Hashtable<String, String> converToHashTable(JSONObject json) {
        return com.uc108.gamecenter.commonutils.utils.JsonUtil.converToHashTable(json);
    }

    /** The text under key in the JSON text; "" when the text is not JSON or has no such key. */
    public static String getStringFromJsonStr(String jsonStr, String key) {
        // Any parse failure, including null text, is caught and gives "".
        try {
            // Non-string values come back as their text, for example 5 as "5".
            return new JSONObject(jsonStr).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
