/*
 * Holds one eagerly created instance. Each getter reads its key from ChannelConfigHelper.channel()
 * at call time, so no value is cached here.
 */
package com.uc108.mobile.channelsdk;

import com.ct108.sdk.core.ChannelConfigHelper;

/**
 * The app's publishing and pay channels, from the channel settings.
 */
public class CtChannelInfoSDK {
    private static final CtChannelInfoSDK instance = new CtChannelInfoSDK();

    public static CtChannelInfoSDK getInstance() {
        return instance;
    }

    public String getTcyChannel() {
        return ChannelConfigHelper.channel().optString("tcy_channel");
    }

    public String getTcyPayChannel() {
        return ChannelConfigHelper.channel().optString("tcy_pay_channel");
    }
}
