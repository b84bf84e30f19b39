package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.channelutils.GameAggregationUtils;
import com.cymevo.m.ctthread.ThreadManager;

/**
 * The client's entry to the plugin layer: starts the channel plugin in an activity and gives
 * activities the plugin's companion.
 */
public class TcyPluginWrapper {

    /**
     * Keeps the client's listener and starts the plugin the channel settings name, then signs in
     * through it unless the manifest's needDelayLogin says to wait.
     */
    public static void init(Activity activity, TcyListener listener) {
        // Set first so that results raised during plugin init or login reach the client.
        TcyListenerWrapper.getInstance().setListener(listener);
        // A null plugin here fails at once; init needs the channel settings to name one.
        PluginProtocol plugin = CT108SDKManager.getInstance().getPlugin();
        plugin.pluginContext = CT108SDKManager.getInstance().getConfigInfo();
        plugin.InitInActivity(activity, plugin.pluginContext);
        // With delayed login, the client has to start login itself later.
        if (!GameAggregationUtils.needDelayLogin(activity)) {
            plugin.login();
        }
    }

    public static Context getTopContext() {
        return CT108SDKManager.getInstance().getTopContext();
    }

    /** Runs now on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns. From other threads it runs
        // later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ThreadManager.getInstance().getMainThreadHandler().post(runnable);
        }
    }

    /**
     * The running plugin's companion for an activity that forwards its lifecycle: the class named
     * like the plugin with "Activity" appended, or null when the plugin has none.
     */
    public static IPluginActivity createPluginActivity(Activity activity) {
        PluginProtocol plugin = CT108SDKManager.getInstance().getPlugin();
        if (plugin == null) {
            return null;
        }
        try {
            // For example, plugin class a.b.Foo looks for a.b.FooActivity with a public
            // constructor taking an Activity.
            return (IPluginActivity) Class.forName(plugin.getClass().getName() + "Activity")
                    .getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            // A missing class, a missing constructor or a failed construction all give null.
            return null;
        }
    }
}
