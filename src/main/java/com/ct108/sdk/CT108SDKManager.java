package com.ct108.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ct108.plugin.ConfigInfo;
import com.ct108.plugin.PluginProtocol;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's state: the channel plugin the settings name ("plugin"), the app's ids and the activity
 * on top.
 */
public class CT108SDKManager {
    private static final CT108SDKManager instance = new CT108SDKManager();
    private final AppInfo appInfo = new AppInfo();
    private PluginProtocol plugin;
    /**
     * Weak, so the manager never keeps a finished activity alive. Starts empty.
     */
    private WeakReference<Activity> topActivity = new WeakReference<Activity>(null);

    public static CT108SDKManager getInstance() {
        return instance;
    }

    /** At application start: follows the activity on top and lets the plugin start. */
    public void initInApplication(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                // Both created and resumed count as on top, so a new activity is tracked before
                // its first resume.
                topActivity = new WeakReference<Activity>(activity);
            }

            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<Activity>(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the tracked one; otherwise another
                // activity has already taken its place.
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<Activity>(null);
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
        // A plugin that can't be made has already been logged by getPlugin and is skipped here.
        PluginProtocol p = getPlugin();
        if (p != null) {
            p.InitInApplication(application);
        }
    }

    /** The activity on top, or the application when none is. */
    public Context getTopContext() {
        Activity activity = topActivity.get();
        // Never null once the application context is set.
        return activity != null ? activity : CtGlobalDataCenter.applicationContext;
    }

    /** The plugin the channel settings name, made once; null when it can't be made. */
    public synchronized PluginProtocol getPlugin() {
        // A failed lookup leaves plugin null, so every later call tries again and logs again.
        if (plugin == null) {
            try {
                // The "plugin" value is a full class name whose class needs a public no-argument
                // constructor.
                plugin = (PluginProtocol) Class.forName(ChannelConfigHelper.channel().getString("plugin")).newInstance();
            } catch (Exception e) {
                Log.e("CT108SDKManager", "no channel plugin", e);
            }
        }
        return plugin;
    }

    /** The plugin's config: the channel's app id and the game id. */
    public ConfigInfo getConfigInfo() {
        JSONObject channel = ChannelConfigHelper.channel();
        // Missing keys give "" and 0 instead of throwing.
        return new ConfigInfo(channel.optString("channel_appid"), channel.optInt("game_id"));
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public ChannelConfigHelper getConfigurator() {
        return ChannelConfigHelper.getInstance();
    }

    /** The app's ids, read from the channel settings. */
    public static class AppInfo {
        public String getGameAppID() {
            // Read from the settings on every call with nothing cached; missing keys give "" or 0.
            return ChannelConfigHelper.channel().optString("game_appid");
        }

        public int getGroupId() {
            return ChannelConfigHelper.channel().optInt("group_id");
        }

        public int getOsName() {
            return ChannelConfigHelper.channel().optInt("os_name");
        }

        public String getCooperateWayId() {
            return ChannelConfigHelper.channel().optString("cooperate_way_id");
        }

        /** The "ext_info" settings without the client's own fields (keys starting "client"). */
        public Map<String, Object> getExtInfoWithoutClientFields() {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject ext = ChannelConfigHelper.channel().optJSONObject("ext_info");
            if (ext != null) {
                for (Iterator<String> keys = ext.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // For example, keys "clientVer" and "client" are dropped and "appVersion" is
                    // kept.
                    if (!key.startsWith("client")) {
                        // Values keep their JSON types, so a nested object goes in as a
                        // JSONObject.
                        map.put(key, ext.opt(key));
                    }
                }
            }
            return map;
        }
    }
}
