package com.ct108.sdk.core;

/**
 * Server addresses from the channel settings.
 */
public class RequestHelper {
    private static final RequestHelper instance = new RequestHelper();

    public static RequestHelper getInstance() {
        return instance;
    }

    /** The sign-in (OAuth) host, ending in "/"; sign-in paths are relative to it. */
    public String getOauthHostUrl() {
        // Read from the settings on every call; "" when "oauth_host" is missing.
        return ChannelConfigHelper.channel().optString("oauth_host");
    }
}
