/*
 * Runs the game list request against a freshly started StandInServer, then checks three things:
 * the game cache it fills, the single update-game-center broadcast it sends, and that the status
 * check which follows reports no update. waitFor, also used by FriendApiTest, drives Robolectric's
 * main looper so the requests' posted callbacks run on the test thread.
 */
package com.uc108.mobile.gamelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.request.GameRequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameLibraryTest {

    /**
     * Polls at most 200 times with a 50 ms sleep, about ten seconds, idling the main looper on
     * each pass; it does not fail on timeout, so the caller's assertions report it.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One more idle runs callbacks posted after the condition turned true or after the time
        // ran out.
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void gameListFillsCacheAndBroadcastsUpdate() throws Exception {
        // Null until the status listener answers, which is what the wait below checks.
        final AtomicReference<Boolean> needUpdate = new AtomicReference<>();
        GameRequestManager.AbstractGameCenterStatusListener status = new GameRequestManager.AbstractGameCenterStatusListener() {
            @Override
            public void onResult(boolean result) {
                needUpdate.set(result);
            }
        };
        final AtomicInteger updates = new AtomicInteger();
        GameBroadCastManager.getInstance().registerUpdateGameCenterBroadcastReceiver(this,
                new GameBroadCastManager.UpdateGameCenterBroadCastReceiver(updates::incrementAndGet));
        GameRequestManager.getInstance().getListAllGame(false, true);
        waitFor(() -> updates.get() > 0);
        assertEquals(1, updates.get());
        assertTrue(GameCacheManager.getInstance().isGameListNotEmpty(GameMode.MODE_CLASSIC));
        assertEquals(2, GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC).size());
        assertTrue(GameCacheManager.getInstance().getAppCacheByAbbr("mj").supportGameMode(GameMode.MODE_OPEN_ROOM));
        assertFalse(GameCacheManager.getInstance().getAppCacheByAbbr("mj").supportGameMode(GameMode.MODE_CLASSIC));

        // The cache now holds the server's list, so the status check finds nothing newer.
        GameRequestManager.getInstance().getGameCenterStatus(status, "t");
        waitFor(() -> needUpdate.get() != null);
        assertFalse(needUpdate.get());
    }
}
