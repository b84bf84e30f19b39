/*
 * Logs user 10001 in to the friend service against StandInServer and counts deliveries on two
 * listeners, each a method reference to its own AtomicInteger; GameLibraryTest.waitFor pumps the
 * main looper until the pay count moves.
 */
package com.uc108.mobile.gamecenter.friendmodule;

import static com.uc108.mobile.gamelibrary.GameLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendApiTest {

    /** User 10001 has a pay-success message (1007) waiting; the happy-coin one (1009) is another user's. */
    @Test
    public void paySuccessMessageReachesOnlyPaySuccessListeners() throws Exception {
        StandInServer.start();
        // Set before friendLogin so the login runs as 10001.
        UserDataCenter.getInstance().setUser(10001, "player10001", null);
        final AtomicInteger pays = new AtomicInteger();
        final AtomicInteger coins = new AtomicInteger();
        FriendApi friendApi = ApiManager.getFriendApi();
        friendApi.addPaySuccessMsgListener(pays::incrementAndGet);
        friendApi.addHappyCoinSuccessMsgListener(coins::incrementAndGet);
        friendApi.friendLogin();
        waitFor(() -> pays.get() > 0);
        // Exactly one, so a repeated delivery of the same message fails here.
        assertEquals(1, pays.get());
        assertEquals(0, coins.get());
    }
}
