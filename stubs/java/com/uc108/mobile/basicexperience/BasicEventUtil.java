/*
 * Stand-in for the experience-event reporting: logs each event point.
 */
package com.uc108.mobile.basicexperience;

import android.util.Log;

public class BasicEventUtil {

    public static void onPoint(String eventType) {
        Log.i("BasicEventUtil", eventType);
    }

    public static void onPoint(String eventType, int code, String msg) {
        Log.i("BasicEventUtil", eventType + " " + code + " " + msg);
    }

    public static void onPoint(String eventType, CommonData data) {
        Log.i("BasicEventUtil", eventType + " " + data.resultCode + " " + data.resultMsg + " " + data.requestUrl
                + " " + data.commonResultMsg.extraCode + " " + data.commonResultMsg.extraMsg);
    }
}
