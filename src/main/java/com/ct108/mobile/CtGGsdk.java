/*
 * Static facade holding one ad plugin, created by reflection from a fixed class name and shared by
 * every caller. initApplication must run first. Until a plugin exists, each forwarding method logs
 * and returns, and onBackPressed returns false. initWithCallback hands the plugin a wrapper that
 * reads the stored listener on each callback, so onExit can silence callbacks by clearing that
 * listener.
 */
package com.ct108.mobile;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class CtGGsdk {
	
	/**
	 * Set once by initApplication and never reset, so later initApplication calls reuse the same
	 * instance.
	 */
	private static CtGGProtocol channelAdProtocol;
	
    /**
     * The app's listener; replaced by each initWithCallback call and cleared by onExit.
     */
    private static CtGGCallbackListener channelAdCallbackListener;
    
    public static boolean isSupportAdtype(int type){
    	return channelAdProtocol != null && channelAdProtocol.isSupportAdtype(type);
    }
    
    /**
     * A missing class, a failed cast and an exception from the plugin's setup all end in the same
     * logged message. If the plugin loads but its setup throws, the instance is still kept.
     */
    public static void initApplication(Application application)
    {
    	try
    	{
    		if(channelAdProtocol == null)
    		{
                // newInstance needs an accessible no-argument constructor on the plugin class.
                channelAdProtocol = (CtGGProtocol) Class.forName("com.ct108.mobile.gg.CtGGSdkPlugin").newInstance();
    		}
    		
    		channelAdProtocol.onApplicationCreate(application);
    	}
    	catch(Exception e)
    	{
    		Log.e("lwj_ad_sdk","广告sdk实例不存在");
    	}
    }
    
    /**
     * Same as the Application overload, but it reaches the Context-taking onApplicationCreate of
     * the base class; the Application overload reaches the plugin's abstract Application one.
     */
    public static void initApplication(Context context)
    {
    	try
    	{
    		if(channelAdProtocol == null)
    		{
    			channelAdProtocol = (CtGGProtocol) Class.forName("com.ct108.mobile.gg.CtGGSdkPlugin").newInstance();
    		}
    		
    		channelAdProtocol.onApplicationCreate(context);
    	}
    	catch(Exception e)
    	{
    		Log.e("lwj_ad_sdk", "广告sdk实例不存在");
    	}
    }
    
    /**
     * Each wrapper reads the static listener when a callback arrives. A later initWithCallback
     * therefore redirects callbacks from earlier wrappers too, and after onExit they are dropped.
     */
    public static void initWithCallback(Context activity,CtGGCallbackListener listener)
    {
    	if (channelAdProtocol == null) {
			Log.e("lwj_ad_sdk", "channelAdProtocol为null");
			return;

		}else if (activity == null || listener == null) {
			Log.e("lwj_ad_sdk", "context or ChannelAdCallbackListener is null");
			return;
		}
    	
    	channelAdCallbackListener = listener;
    	
    	channelAdProtocol.initWithCallback(activity, new CtGGCallbackListener() {
			
			@Override
			public void onAdCallBack(int code, String message) {
				if(channelAdCallbackListener != null)
				{
					channelAdCallbackListener.onAdCallBack(code, message);
				}
			}
		});
    }
    	
    /**
     * Forwarded as is, with no null check on the context.
     */
    public static void onActivityStart(Context activity)
    {
        if (channelAdProtocol == null) {
            Log.e("lwj_ad_sdk", "channelAdProtocol为null");
            return;

        }

        channelAdProtocol.onActivityStart(activity);

    }
    
    public static void onActivityResume(Context activity)
    {
		if (channelAdProtocol == null) {
			Log.e("lwj_ad_sdk", "channelAdProtocol为null");
			return;

		}
		
		channelAdProtocol.onActivityResume(activity);
    }
    
    public static void onActivityPause(Context activity)
    {
        if (channelAdProtocol == null) {
            Log.e("lwj_ad_sdk", "channelAdProtocol为null");
            return;

        }

        channelAdProtocol.onActivityPause(activity);
    }

    public static void onActivityStop(Context activity)
    {
        if (channelAdProtocol == null) {
            Log.e("lwj_ad_sdk", "channelAdProtocol为null");
            return;

        }

        channelAdProtocol.onActivityStop(activity);

    }
    
    public static void onActivityDestory(Context activity)
    {
    	if (channelAdProtocol == null) {
			Log.e("lwj_ad_sdk", "channelAdProtocol为null");
			return;

		}
    	
    	channelAdProtocol.onActivityDestory(activity);

    }
    
    /**
     * The adType and specialsHash, even if null, go to the plugin unchanged; load, show and
     * destroy all follow this pattern.
     */
    public static void loadCtGG(int adType,Hashtable<String, String> specialsHash) 
    {
    	if (channelAdProtocol == null) 
    	{
    		Log.e("lwj_ad_sdk", "channelAdProtocol为null");
    		return;
		}

    	channelAdProtocol.loadCtGG(adType, specialsHash);
    }

    public static void showCtGG(int adType,Hashtable<String, String> specialsHash)
    {
    	if (channelAdProtocol == null) {
			Log.e("lwj_ad_sdk", "channelAdProtocol为null");
			return;
		}
    	
    	channelAdProtocol.showCtGG(adType, specialsHash);
    }
    
    public static void destoryCtGG(int adType,Hashtable<String, String> specialsHash)
    {
    	if (channelAdProtocol == null) {
			Log.e("lwj_ad_sdk", "channelAdProtocol为null");
			return;
		}
    	
    	channelAdProtocol.destoryCtGG(adType, specialsHash);
    }
    
    /**
     * Returns false when no plugin is loaded; otherwise it returns the plugin's answer.
     */
    public static boolean onBackPressed()
    {
    	if (channelAdProtocol == null) {
			Log.e("lwj_ad_sdk", "channelAdProtocol为null");
			return false;
		}
    	return channelAdProtocol.onBackPressed();
    }
    
    /**
     * The listener is cleared before the plugin's onExit runs, so callbacks fired during or after
     * exit go nowhere. The plugin itself stays loaded.
     */
    public static void onExit()
    {
        if (channelAdProtocol == null) {
            Log.e("lwj_ad_sdk", "channelAdProtocol为null");
            return;
        }
        channelAdCallbackListener = null;
        channelAdProtocol.onExit();
    }


}
