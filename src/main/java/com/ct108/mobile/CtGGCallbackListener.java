package com.ct108.mobile;

/**
 * Hears the ad results of the plugin: a result code and a message.
 */
public interface CtGGCallbackListener {
    /**
     * Passes the result as given; nothing here interprets the code.
     */
    void onAdCallBack(int code, String message);
}
