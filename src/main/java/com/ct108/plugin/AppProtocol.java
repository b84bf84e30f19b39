package com.ct108.plugin;

import com.ct108.plugin.callback.LogoutCallback;
import com.ct108.sdk.CT108SDKManager;

import java.util.Hashtable;

/**
 * The app's requests to the running channel plugin.
 */
public class AppProtocol {
    private static final AppProtocol instance = new AppProtocol();

    public static AppProtocol getInstance() {
        return instance;
    }

    /** Lets the plugin run its exit; once it agrees, the client hears code 5. */
    public void exit() {
        // Needs a plugin to exist. The plugin decides when, and whether, the callback fires.
        CT108SDKManager.getInstance().getPlugin().waitingForExit(new LogoutCallback() {
            @Override
            public void OnActionResult(int result, String msg, Hashtable<String, String> params) {
                // Every answer becomes code 5 whatever result the plugin gives; msg and params
                // pass through unchanged.
                TcyListenerWrapper.getInstance().onCallback(5, msg, params);
            }
        });
    }
}
