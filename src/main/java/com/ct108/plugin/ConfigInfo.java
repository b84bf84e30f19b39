package com.ct108.plugin;

/**
 * The channel's ids for a plugin: the app id at the channel and the game id on the platform.
 */
public class ConfigInfo {
    private final String appId;
    private final int gameId;

    /**
     * Fixed once built. Missing settings arrive as "" and 0, from optString and optInt in
     * CT108SDKManager.getConfigInfo.
     */
    public ConfigInfo(String appId, int gameId) {
        this.appId = appId;
        this.gameId = gameId;
    }

    public String getAppId() {
        return appId;
    }

    public int getGameId() {
        return gameId;
    }
}
