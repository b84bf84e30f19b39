/*
 * Stand-in for the ad channel plugin (the channel's ad SDK that CtGGsdk loads by name). It shows
 * no ads: it keeps the ad ids that CtGGProtocol reads from the channel settings, supports the ad
 * types that have an id, and answers load, show and destroy through the listener.
 */
package com.ct108.mobile.gg;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ct108.mobile.CtGGCallbackListener;
import com.ct108.mobile.CtGGProtocol;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class CtGGSdkPlugin extends CtGGProtocol {
    public static final int CODE_INIT = 100;
    public static final int CODE_LOADED = 101;
    public static final int CODE_SHOWN = 102;
    public static final int CODE_CLOSED = 103;
    public static final int CODE_FAILED = 104;

    private CtGGCallbackListener listener;
    private final Set<Integer> loaded = new HashSet<>();
    private final Set<Integer> showing = new HashSet<>();

    private String idOf(int type) {
        switch (type) {
            case TYPE_BANNER: return bannerID;
            case TYPE_INTERSTITIAL: return interstitialID;
            case TYPE_RWD: return rwdID;
            case TYPE_SINGLENEWS_BIG: return singleNewsFeedBig;
            case TYPE_SINGLENEWS_SMALL: return singleNewsFeedSmall;
            case TYPE_SINGLENEWS_PHOTOS: return singleNewsFeedPhotos;
            case TYPE_SPLASH: return splashID;
            default: return null;
        }
    }

    private void answer(int code, String message) {
        showDebugLog(code + " " + message);
        if (listener != null) {
            listener.onAdCallBack(code, message);
        }
    }

    @Override
    public boolean isSupportAdtype(int type) {
        return !TextUtils.isEmpty(idOf(type));
    }

    @Override
    public void initWithCallback(Context activity, CtGGCallbackListener listener) {
        this.listener = listener;
        answer(TextUtils.isEmpty(appid) ? CODE_FAILED : CODE_INIT, appid);
    }

    @Override
    public void onApplicationCreate(Application application) {
        try {
            onApplicationCreate((Context) application);
        } catch (Exception e) {
            showDebugLog("settings unreadable: " + e);
        }
    }

    @Override
    public void loadCtGG(int adType, Hashtable<String, String> specialsHash) {
        if (!isSupportAdtype(adType)) {
            answer(CODE_FAILED, "no id for ad type " + adType);
            return;
        }
        loaded.add(adType);
        answer(CODE_LOADED, idOf(adType));
    }

    @Override
    public void showCtGG(int adType, Hashtable<String, String> specialsHash) {
        String message = idOf(adType);
        if (adType == TYPE_SPLASH && isSupportAdtype(adType)) {
            getSplashData(specialsHash);
            message += ";" + timeout + ";" + title + ";" + desc + ";" + screenOrientation;
        } else if (!loaded.contains(adType)) {
            answer(CODE_FAILED, "ad type " + adType + " not loaded");
            return;
        }
        if (adType != TYPE_BANNER) {
            loaded.remove(adType);
        }
        showing.add(adType);
        answer(CODE_SHOWN, message);
    }

    @Override
    public void destoryCtGG(int adType, Hashtable<String, String> specialsHash) {
        loaded.remove(adType);
        if (showing.remove(adType)) {
            answer(CODE_CLOSED, idOf(adType));
        }
    }

    /** Back closes a full-screen ad that is showing. */
    @Override
    public boolean onBackPressed() {
        for (int type : new int[] {TYPE_SPLASH, TYPE_RWD, TYPE_INTERSTITIAL}) {
            if (showing.contains(type)) {
                destoryCtGG(type, null);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onExit() {
        loaded.clear();
        showing.clear();
    }

    @Override
    public void onActivityCreate(Context activity) {
        showDebugLog("create " + activity);
    }

    @Override
    public void onActivityDestory(Context activity) {
        showDebugLog("destroy " + activity);
    }

    @Override
    public void onActivityPause(Context activity) {
        showDebugLog("pause " + activity);
    }

    @Override
    public void onActivityResume(Context activity) {
        showDebugLog("resume " + activity);
    }

    @Override
    public void onActivityStart(Context activity) {
        showDebugLog("start " + activity);
    }

    @Override
    public void onActivityStop(Context activity) {
        showDebugLog("stop " + activity);
    }
}
