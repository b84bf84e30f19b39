package com.uc108.gamecenter.commonutils.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * UTF-8 is always present in Java, so the fallback doesn't run in practice.
     */
    public static String UrlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** A city name of more than four characters is cut to its first three and "...". */
    public static String editCityName(String cityName) {
        if (cityName != null && cityName.length() > 4) {
            return cityName.substring(0, 3) + "...";
        }
        return cityName;
    }
}
