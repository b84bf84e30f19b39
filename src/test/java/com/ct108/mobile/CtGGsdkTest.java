/*
 * Checks the static CtGGsdk facade under Robolectric by recording every callback as a
 * "code:message" string. Messages carry slot ids such as banner01, or failure texts naming the ad
 * type. The facade keeps its plugin and listener in two static fields. resetFacade clears them
 * after each test, so the facade stays silent until initApplication runs again. Splash options are
 * passed as a Hashtable, and the shown message joins id, timeout, title, description and
 * orientation with semicolons.
 */
package com.ct108.mobile;

import static com.ct108.mobile.gg.CtGGSdkPlugin.CODE_CLOSED;
import static com.ct108.mobile.gg.CtGGSdkPlugin.CODE_FAILED;
import static com.ct108.mobile.gg.CtGGSdkPlugin.CODE_INIT;
import static com.ct108.mobile.gg.CtGGSdkPlugin.CODE_LOADED;
import static com.ct108.mobile.gg.CtGGSdkPlugin.CODE_SHOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CtGGsdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Flattening each callback into one string lets whole sequences be compared with a single
     * assertEquals.
     */
    private final CtGGCallbackListener recorder = (code, message) -> heard.add(code + ":" + message);

    /**
     * Pairs alternate key and value; an odd count throws at keyValues[i + 1].
     */
    private static Hashtable<String, String> splash(String... keyValues) {
        Hashtable<String, String> hash = new Hashtable<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            hash.put(keyValues[i], keyValues[i + 1]);
        }
        return hash;
    }

    /** Drops the facade's plugin, so the next application start creates a fresh one. */
    @After
    public void resetFacade() throws Exception {
        // The names must match the facade's private statics; a null target is allowed because the
        // fields are static.
        for (String name : new String[] {"channelAdProtocol", "channelAdCallbackListener"}) {
            Field field = CtGGsdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Only the first callback of the show call is returned.
     */
    private String showSplash(Hashtable<String, String> hash) {
        heard.clear();
        CtGGsdk.showCtGG(CtGGProtocol.TYPE_SPLASH, hash);
        return heard.get(0);
    }

    @Test
    public void applicationStartLetsAGameLoadAndShowAnAdFromTheSettings() {
        // HallApplication.onCreate has initialised the facade.
        CtGGsdk.initWithCallback(context, recorder);
        // Init reports 5001001; load, show and destory each report the interstitial slot id, and
        // destory reports CODE_CLOSED.
        CtGGsdk.loadCtGG(CtGGProtocol.TYPE_INTERSTITIAL, null);
        CtGGsdk.showCtGG(CtGGProtocol.TYPE_INTERSTITIAL, null);
        CtGGsdk.destoryCtGG(CtGGProtocol.TYPE_INTERSTITIAL, null);
        assertEquals(Arrays.asList(CODE_INIT + ":5001001", CODE_LOADED + ":interstitial01",
                CODE_SHOWN + ":interstitial01", CODE_CLOSED + ":interstitial01"), heard);
    }

    @Test
    public void everyCallIsInertBeforeInitAndTheContextInitWakesIt() throws Exception {
        // With the plugin cleared, initWithCallback alone does not wake the facade: every
        // lifecycle and ad call stays silent and both queries return false until initApplication
        // runs.
        resetFacade();
        CtGGsdk.initWithCallback(context, recorder);
        CtGGsdk.onActivityStart(context);
        CtGGsdk.onActivityResume(context);
        CtGGsdk.loadCtGG(CtGGProtocol.TYPE_BANNER, null);
        CtGGsdk.showCtGG(CtGGProtocol.TYPE_BANNER, null);
        CtGGsdk.destoryCtGG(CtGGProtocol.TYPE_BANNER, null);
        CtGGsdk.onActivityPause(context);
        CtGGsdk.onActivityStop(context);
        CtGGsdk.onActivityDestory(context);
        CtGGsdk.onExit();
        assertFalse(CtGGsdk.isSupportAdtype(CtGGProtocol.TYPE_BANNER));
        assertFalse(CtGGsdk.onBackPressed());
        assertTrue(heard.isEmpty());

        CtGGsdk.initApplication(context);
        assertTrue(CtGGsdk.isSupportAdtype(CtGGProtocol.TYPE_BANNER));
    }

    @Test
    public void slotIdsComeFromTheSettingsAndMissingOnesLeaveTheirTypesOut() {
        CtGGsdk.initWithCallback(context, recorder);
        // Walks every type id from BANNER to SPLASH; only those inside the single-news range are
        // unsupported.
        for (int type = CtGGProtocol.TYPE_BANNER; type <= CtGGProtocol.TYPE_SPLASH; type++) {
            boolean newsFeed = type >= CtGGProtocol.TYPE_SINGLENEWS_BIG && type <= CtGGProtocol.TYPE_SINGLENEWS_PHOTOS;
            assertEquals("type " + type, !newsFeed, CtGGsdk.isSupportAdtype(type));
        }
        heard.clear();
        CtGGsdk.loadCtGG(CtGGProtocol.TYPE_RWD, null);
        CtGGsdk.loadCtGG(CtGGProtocol.TYPE_SINGLENEWS_BIG, null);
        CtGGsdk.showCtGG(CtGGProtocol.TYPE_BANNER, null);
        // RWD loads as reward01, a type with no id fails at load with its number, and showing a
        // banner that was never loaded fails as well.
        assertEquals(Arrays.asList(CODE_LOADED + ":reward01", CODE_FAILED + ":no id for ad type 4",
                CODE_FAILED + ":ad type 1 not loaded"), heard);
    }

    @Test
    public void callbacksStopAfterOnExitAndANullListenerIsRefused() {
        CtGGsdk.initWithCallback(context, recorder);
        // The null listener does not replace the recorder, which still hears the banner load.
        CtGGsdk.initWithCallback(context, null);
        CtGGsdk.loadCtGG(CtGGProtocol.TYPE_BANNER, null);
        assertEquals(CODE_LOADED + ":banner01", heard.get(heard.size() - 1));

        heard.clear();
        // After onExit, load and show produce no callbacks at all.
        CtGGsdk.onExit();
        CtGGsdk.loadCtGG(CtGGProtocol.TYPE_BANNER, null);
        CtGGsdk.showCtGG(CtGGProtocol.TYPE_BANNER, null);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void splashDataKeepsItsDocumentedFallBacks() {
        CtGGsdk.initWithCallback(context, recorder);
        // A non-numeric timeout falls back to 3000, and the missing title, description and
        // orientation take the defaults shown.
        assertEquals(CODE_SHOWN + ":splash01;3000;同城游;精彩游戏;HorizontalScreen",
                showSplash(splash(CtGGProtocol.CHANNEL_AD_SPLASH_TIMEOUT, "abc")));
        assertEquals(CODE_SHOWN + ":splash01;5000;Hall;Fun;VerticalScreen",
                showSplash(splash(CtGGProtocol.CHANNEL_AD_SPLASH_TIMEOUT, "5000",
                        CtGGProtocol.CHANNEL_AD_SPLASH_TITLE, "Hall",
                        CtGGProtocol.CHANNEL_AD_SPLASH_DES, "Fun",
                        CtGGProtocol.CHANNEL_AD_SPLASH_ORIENTATION, CtGGProtocol.SPLASH_VERTICALSCREEN)));
        // Absent keys keep what was set before; only the timeout falls back.
        assertEquals(CODE_SHOWN + ":splash01;3000;Hall;Fun;VerticalScreen", showSplash(splash()));
        // A null table is accepted and still shows with the 3000 timeout.
        assertTrue(showSplash(null).startsWith(CODE_SHOWN + ":splash01;3000;"));
    }
}
