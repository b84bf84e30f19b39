package com.cymevo.m.cthttp.domain;

import com.ct108.sdk.core.ChannelConfigHelper;

import org.json.JSONObject;

/**
 * Host replacements from the settings file: the "domains" object of the channel settings maps a
 * host to the host that requests for it should use.
 */
public class DomainManager {
    private static final DomainManager instance = new DomainManager();

    public static DomainManager getInstance() {
        return instance;
    }

    /** The replacement for host, or "" when the settings give none. */
    public String getRealUrl(String host) {
        // Returns before the settings are read, so null and empty hosts never hit the map.
        if (host == null || host.isEmpty()) {
            return "";
        }
        JSONObject domains = ChannelConfigHelper.channel().optJSONObject("domains");
        // An unmapped host or a missing "domains" object both give "", so "" means no replacement.
        return domains == null ? "" : domains.optString(host, "");
    }
}
