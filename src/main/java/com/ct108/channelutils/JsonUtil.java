package com.ct108.channelutils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** The string under key; a missing key throws, which callers catch to fall back. */
    public static String getString(JSONObject json, String key) throws JSONException {
        // JSONObject turns a number or boolean under the key into its string form instead of
        // throwing.
        return json.getString(key);
    }
}
