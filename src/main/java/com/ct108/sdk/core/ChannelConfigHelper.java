package com.ct108.sdk.core;

import android.util.Log;

import com.ct108.channelutils.ChannelConfigurator;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import org.json.JSONObject;

/**
 * The channel's sign-in and pay settings, from the "channel" object of the settings file.
 */
public class ChannelConfigHelper {
    /**
     * Built eagerly; the getters read the settings again on each call.
     */
    private static final ChannelConfigHelper instance = new ChannelConfigHelper();

    public static ChannelConfigHelper getInstance() {
        return instance;
    }

    /** The channel settings, read once; empty when the file can't be read. */
    public static JSONObject channel() {
        // Every getter reads through here; a failed read is logged and gives an empty object, so
        // getters return "" or 0 instead of throwing.
        try {
            ChannelConfigurator.getInstance().loadConfigurator(CtGlobalDataCenter.applicationContext);
            return ChannelConfigurator.getInstance().getChannel();
        } catch (Exception e) {
            Log.e("ChannelConfigHelper", "settings", e);
            return new JSONObject();
        }
    }

    /** The channel SDK in use, as named in reports. */
    public String getSdkUsing() {
        return channel().optString("sdk_using");
    }

    /** 0 turns the delayed sign-in retry off. */
    public int getRetryLoginTimes() {
        // A missing or non-numeric value reads as 0, so retry is off by default.
        return channel().optInt("retry_login_times");
    }

    public String getLoginProxyName() {
        return channel().optString("login_proxy_name");
    }

    public String getPayProxyName() {
        return channel().optString("pay_proxy_name");
    }

    /** Extra sign-in query parameters, each with its leading "&". */
    public String getUserParams() {
        // A missing key gives "", so nothing is appended.
        return channel().optString("user_params");
    }

    public int isMusicEnabled() {
        // Returns the raw number, not a boolean; a missing key gives 0.
        return channel().optInt("music_enabled");
    }
}
