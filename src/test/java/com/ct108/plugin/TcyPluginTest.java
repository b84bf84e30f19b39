/*
 * Tests TcyPlugin's channel login and pay callbacks under Robolectric, with a ClientRecorder as
 * the client's listener. setUp starts the server and the plugin in a fresh activity. signInAs logs
 * an account in through Ct108UserSdk and then installs a fresh recorder on TcyListenerWrapper, so
 * later assertions see only the codes that follow. Different account names lead to different
 * session outcomes, and retries and pay reports run asynchronously, so every check waits through
 * ClientRecorder.await.
 */
package com.ct108.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.ct108.sdk.R;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListener;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SignInHandlers;

@RunWith(RobolectricTestRunner.class)
public class TcyPluginTest {
    private ClientRecorder client;

    @Before
    public void setUp() throws Exception {
        client = ClientRecorder.start();
    }

    /** Signs the account in (the session code is the signed-in user id), then listens afresh. */
    private void signInAs(String name) throws Exception {
        listenAfresh();
        // The token is tk- plus the name after its sixth character, e.g. player10001 gives
        // tk-10001; the sign-in must answer exactly code 1.
        Ct108UserSdk.LoginByUserinfo(name, "tk-" + name.substring(6), "test");
        client.await(1);
        assertEquals(Arrays.asList(1), client.codes);
        listenAfresh();
    }

    /**
     * Earlier codes stay in the old recorder, so each new one starts empty.
     */
    private void listenAfresh() {
        client = new ClientRecorder();
        TcyListenerWrapper.getInstance().setListener(client);
    }

    @Test
    public void startSignsInThroughThePluginUnlessSignInIsDelayed() throws Exception {
        // setUp's start showed a dialog; once needDelayLogin is set in the app's meta-data, a
        // second start must add no dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int shown = ShadowDialog.getShownDialogs().size();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app)
                .applicationInfo.metaData.putBoolean("needDelayLogin", true);
        ClientRecorder.start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void channelCancelAndFailureReachTheClient() {
        // Result 2 reaches the client as code 3 and result 1 as code 2, in call order.
        TcyPlugin.getInstance().onChannelLogined(2, "cancel", null);
        TcyPlugin.getInstance().onChannelLogined(1, "failed", null);
        assertEquals(Arrays.asList(3, 2), client.codes);
    }

    @Test
    public void channelLoginSignsTheSessionInAndTheClientHearsLoggedIn() throws Exception {
        signInAs("player10001");
        List<Integer> changes = new CopyOnWriteArrayList<>();
        // Records the result of each user data change so the registration event can be looked for.
        UserDataChangeListener listener = (result, errcode, info) -> changes.add(result);
        UserDataChangeListenerWrapper.addUserDataChangeListener(listener);
        try {
            TcyPlugin.getInstance().onChannelLogined(0, "ok", null);
            Dialog loading = ShadowDialog.getLatestDialog();
            // A loading dialog shows while the session request runs and must be gone once the
            // client has code 1 and the account name.
            assertTrue(loading.isShowing());
            client.await(1);
            assertEquals(Arrays.asList(1), client.codes);
            assertEquals("player10001", client.params.get(0).get("name"));
            assertFalse(loading.isShowing());
            // The session's Data says newuser 1: a channel registration.
            assertTrue(changes.contains(UserDataCenter.USER_REGISTERED));
        } finally {
            UserDataChangeListenerWrapper.removeUserDataChangeListener(listener);
        }
    }

    @Test
    public void refusedSessionsReachTheClientAsFailures() throws Exception {
        signInAs("player10002");
        // Three refusals follow: 10002 gets a toast and code 2, 10003 gets code 2 with the
        // parse-error string as message, and 10004 fails once no retries are allowed.
        TcyPlugin.getInstance().onChannelLogined(0, "ok", null);
        client.await(1);
        assertEquals("该帐号已被冻结，请联系客服", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(2), client.codes);

        signInAs("player10003");
        TcyPlugin.getInstance().onChannelLogined(0, "ok", null);
        client.await(1);
        assertEquals(Arrays.asList(2), client.codes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.REQUEST_DATA_PARSE_EXCEPTION), client.msgs.get(0));

        signInAs("player10004");
        // With zero retries the failure comes at once; the finally puts 3 back because the channel
        // config outlives this test.
        ChannelConfigHelper.channel().put("retry_login_times", 0);
        try {
            TcyPlugin.getInstance().onChannelLogined(0, "ok", null);
            client.await(1);
            assertEquals(Arrays.asList(2), client.codes);
        } finally {
            ChannelConfigHelper.channel().put("retry_login_times", 3);
        }
    }

    @Test
    public void invalidSessionIsRetriedAfterFiveSeconds() throws Exception {
        signInAs("player10004");
        // 10004 has no session: -131, and the retry reads the session again 5 s later.
        TcyPlugin.getInstance().onChannelLogined(0, "ok", null);
        // Switching the signed-in account before the retry fires makes the retry succeed as
        // player10001; the ten-second wait covers the delay.
        signInAs("player10001");
        client.await(1);
        assertEquals(Arrays.asList(1), client.codes);
        assertEquals("player10001", client.params.get(0).get("name"));
    }

    @Test
    public void payResultsMapToClientCodesWithTheLastOrderAndAreReported() throws Exception {
        // Pay results 1, 4 and 2 become client codes 8, 12 and 9; each answer carries the order
        // set just before it, and each result is also reported under its order.
        int[] results = {1, 4, 2};
        for (int i = 0; i < results.length; i++) {
            TcyPlugin.getInstance().setLastPayOrder("order-" + i);
            TcyPlugin.getInstance().onChannelPayed(results[i], "msg", null);
            assertEquals("order-" + i, client.params.get(i).get("order_no"));
        }
        assertEquals(Arrays.asList(8, 12, 9), client.codes);
        // Reports arrive asynchronously, so the test waits up to five seconds for all three orders
        // before reading them.
        ClientRecorder.await(() -> SignInHandlers.payReports.keySet().containsAll(Arrays.asList("order-0", "order-1", "order-2")), 5000);
        HashMap<String, String> reported = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            reported.put("order-" + i, SignInHandlers.payReports.get("order-" + i));
        }
        assertEquals("{order-0=1, order-1=4, order-2=2}", reported.toString());
    }
}
