package com.ct108.channelutils;

import android.content.Context;

import com.uc108.gamecenter.commonutils.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The channel settings: the one settings file {@value #CONFIG_FILE} in the app's assets. Its
 * "channel" object holds the channel's ids and the server addresses; "isDev" marks a test build.
 */
public class ChannelConfigurator {
    public static final String CONFIG_FILE = "ct108channel.json";
    private static ChannelConfigurator instance;
    private JSONObject config;

    public static synchronized ChannelConfigurator getInstance() {
        if (instance == null) {
            instance = new ChannelConfigurator();
        }
        return instance;
    }

    /** Reads the settings file once; later calls keep what was read. */
    public synchronized void loadConfigurator(Context context) throws IOException, JSONException {
        // Later calls return at once, so a second context or a changed file has no effect once
        // loading succeeded; a failed load leaves config null and the next call tries again.
        if (config != null) {
            return;
        }
        config = new JSONObject(FileUtils.readText(context.getAssets().open(CONFIG_FILE)));
    }

    /**
     * Needs loadConfigurator to have run first; a missing "channel" key throws JSONException.
     */
    public JSONObject getChannel() throws JSONException {
        return config.getJSONObject("channel");
    }

    /**
     * A missing "isDev" key throws rather than reading as false.
     */
    public boolean isDev() throws JSONException {
        return config.getBoolean("isDev");
    }
}
