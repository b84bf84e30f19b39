package com.ct108.plugin;

import java.util.Hashtable;

/**
 * Holds the listener the client gave at init and hands it every result, on the caller's thread.
 */
public class TcyListenerWrapper {
    private static final TcyListenerWrapper instance = new TcyListenerWrapper();
    private TcyListener listener;

    public static TcyListenerWrapper getInstance() {
        return instance;
    }

    public void setListener(TcyListener listener) {
        // Replaces any earlier listener. Results raised while no listener is set are dropped.
        this.listener = listener;
    }

    public void onCallback(int code, String msg, Hashtable<String, String> params) {
        // Read once into a local variable, so a concurrent setListener(null) can't slip in between
        // the check and the call.
        TcyListener l = listener;
        if (l != null) {
            l.onCallback(code, msg, params);
        }
    }
}
