/*
 * Singleton relay for payment results. A caller may register a one-shot GamePayCallback, and
 * OnActionResult delivers the next result to it and then clears it. Results that arrive with no
 * callback registered go to TcyPlugin.onChannelPayed.
 */
package com.ct108.sdk.duokusingle;

import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.callback.GamePayCallback;

import java.util.Hashtable;

public class BdGamePayCallback implements GamePayCallback {

    /**
     * Created lazily on the first getInstance call.
     */
    private static BdGamePayCallback payCallback;

    private GamePayCallback gamePayCallback;

    private BdGamePayCallback() {

    }

    public static BdGamePayCallback getInstance() {
        if (payCallback == null) {
            payCallback = new BdGamePayCallback();
        }
        return payCallback;
    }

    public void setGamePayCallback(GamePayCallback gamePayCallback) {
        this.gamePayCallback = gamePayCallback;
    }

    @Override
    public void OnActionResult(int code, String msg, Hashtable<String, String> params) {
        if (gamePayCallback == null) {
            TcyPlugin.getInstance().onChannelPayed(code, msg, params);
        } else {
            gamePayCallback.OnActionResult(code, msg, params);
            // Cleared after one delivery, so a later result without a new registration falls back
            // to TcyPlugin.
            gamePayCallback = null;
        }
    }
}
