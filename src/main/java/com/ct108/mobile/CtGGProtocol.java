/*
 * Base class for an ad plugin that subclasses fill in with lifecycle hooks and per-type load, show
 * and destroy calls, where the type is one of the TYPE_ codes 1 to 7. The base class itself reads
 * the ad ids from channel configuration in onApplicationCreate(Context) and reads splash options
 * from a per-call hashtable in getSplashData. Both store their results in protected fields that
 * subclasses read. CtGGsdk loads one subclass by reflection and forwards every public call to it.
 */
package com.ct108.mobile;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.ct108.channelutils.ChannelConfigurator;
import com.ct108.channelutils.JsonUtil;

import java.io.IOException;
import java.util.Hashtable;

import org.json.JSONException;

public abstract class CtGGProtocol {

    public static final String TAG = "lwj_ad_sdk";

	/**
	 * CtGGsdk.isSupportAdtype returns false when no plugin is loaded; otherwise it returns this
	 * method's answer.
	 */
	public abstract boolean isSupportAdtype(int type);
	public abstract void initWithCallback(Context activity, CtGGCallbackListener listener);

	public abstract void onActivityCreate(Context activity);

	public abstract void onActivityDestory(Context activity);


	public abstract void onActivityPause(Context activity);


	public abstract void onActivityResume(Context activity);


	public abstract void onActivityStart(Context activity);


	public abstract void onActivityStop(Context activity);

	public abstract void onApplicationCreate(Application application);

	public abstract boolean onBackPressed();

	public abstract void onExit();


	/**
	 * specialsHash carries options for each call, such as the CHANNEL_AD_SPLASH_ keys that
	 * getSplashData reads.
	 */
	public abstract void loadCtGG(int adType, Hashtable<String, String> specialsHash);


	public abstract void showCtGG(int adType, Hashtable<String, String> specialsHash);

	public abstract void destoryCtGG(int adType, Hashtable<String, String> specialsHash);

	/**
	 * Values passed as adType to isSupportAdtype and to the load, show and destroy methods.
	 */
	public final static int TYPE_BANNER = 1;
    public final static int TYPE_INTERSTITIAL = 2;
    public final static int TYPE_RWD = 3;
    public final static int TYPE_SINGLENEWS_BIG = 4;
    public final static int TYPE_SINGLENEWS_SMALL = 5;
    public final static int TYPE_SINGLENEWS_PHOTOS = 6;
	public final static int TYPE_SPLASH = 7;


	/**
	 * Keys that getSplashData looks up in specialsHash. The timeout value must parse as a decimal
	 * int, or 3000 is used.
	 */
	public static final String CHANNEL_AD_SPLASH_TIMEOUT = "channeladsplashtimeout";
	public static final String CHANNEL_AD_SPLASH_TITLE = "channeladsplashtitle";
	public static final String CHANNEL_AD_SPLASH_DES = "channeladsplashdes";
	public static final String CHANNEL_AD_SPLASH_ORIENTATION = "channeladsplashorientation";


    /**
     * Values expected under the orientation key. getSplashData copies whatever string is given
     * without checking it against these two.
     */
    public static final String SPLASH_HORIZONTALSCREEN = "HorizontalScreen";
    public static final String SPLASH_VERTICALSCREEN = "VerticalScreen";


    /**
     * Defaults until getSplashData finds the matching key. A null hashtable also puts these
     * defaults back.
     */
    protected String title = "同城游";
    protected String desc = "精彩游戏";
    protected String screenOrientation = SPLASH_HORIZONTALSCREEN;

    /**
     * False when isDev() throws.
     */
    protected boolean isDev;
    /**
     * Set to an empty string when reading fails, while the other ids below fall back to null.
     */
    protected String appid;
    protected String bannerID;
    protected String interstitialID;
    protected String rwdID;
    protected String singleNewsFeedBig;
    protected String singleNewsFeedPhotos;
    protected String singleNewsFeedSmall;
    protected String splashID;

    /**
     * Read without a try of its own, so if this read throws, the outer catch swallows the error
     * and appkey keeps its previous value. The ids before it are already set by then.
     */
    protected String appkey;

    /**
     * Stays 0 until getSplashData runs.
     */
    protected int timeout;

    /**
     * Each key is read in its own try, so one missing key does not stop the others. If
     * loadConfigurator throws, the outer catch skips every read and all fields keep their previous
     * values. Because the body catches Exception, the declared exceptions never reach the caller.
     */
    public void onApplicationCreate(Context context) throws JSONException, IOException {
        try {
            ChannelConfigurator.getInstance().loadConfigurator(context);
            try {
                isDev = ChannelConfigurator.getInstance().isDev();
            } catch (Exception e) {
                isDev = false;
            }

            try {
                appid = JsonUtil.getString(ChannelConfigurator.getInstance()
                        .getChannel(), "ad_appid");
            } catch (Exception e1) {
                appid = "";
            }

            try {
                bannerID = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "bannerid");
            } catch (Exception e) {
                bannerID = null;
            }

            try {
                interstitialID = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "interstitialid");
            } catch (Exception e) {
                interstitialID = null;
            }

            try {
                rwdID = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "rwdid");
            } catch (Exception e) {
                rwdID = null;
            }

            try {
                singleNewsFeedBig = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "singleNewsFeedBigId");
            } catch (Exception e) {
                singleNewsFeedBig = null;
            }

            try {
                singleNewsFeedSmall = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "singleNewsFeedSmallId");
            } catch (Exception e) {
                singleNewsFeedSmall = null;
            }

            try {
                singleNewsFeedPhotos = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "singleNewsFeedPhotosId");
            } catch (Exception e) {
                singleNewsFeedPhotos = null;
            }

            try {
                splashID = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "splashid");
            } catch (Exception e) {
                splashID = null;
            }

            appkey = JsonUtil.getString(ChannelConfigurator.getInstance().getChannel(), "ad_appkey");

        } catch (Exception e) {

        }
    }

    /**
     * A missing or non-numeric timeout becomes 3000. For example, "abc" gives 3000 and "5000"
     * gives 5000. A null specialsHash also gives 3000, and the title, description and orientation
     * then get their defaults, because each NPE is caught. Keys that are absent leave the previous
     * value in place, not the default.
     */
    protected void getSplashData(Hashtable<String, String> specialsHash) {

        try {
            timeout = Integer.parseInt(specialsHash
                    .get(CHANNEL_AD_SPLASH_TIMEOUT));
        } catch (Exception e) {
            timeout = 3000;
        }

        try {
            if (specialsHash.containsKey(CHANNEL_AD_SPLASH_TITLE)) {
                title = specialsHash.get(CHANNEL_AD_SPLASH_TITLE);
            }
        } catch (Exception e) {
            title = "同城游";
        }

        try {
            if (specialsHash.containsKey(CHANNEL_AD_SPLASH_DES)) {
                desc = specialsHash.get(CHANNEL_AD_SPLASH_DES);
            }

        } catch (Exception e) {
            desc = "精彩游戏";
        }

        try {
            if (specialsHash.containsKey(CHANNEL_AD_SPLASH_ORIENTATION)) {
                screenOrientation = specialsHash
                        .get(CHANNEL_AD_SPLASH_ORIENTATION);
            }

        } catch (Exception e) {
            screenOrientation = SPLASH_HORIZONTALSCREEN;
        }
    }

    /**
     * Debug-level log under the shared TAG.
     */
    protected void showDebugLog(String message){
        Log.d(TAG, message);
    }
}
