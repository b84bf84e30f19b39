/*
 * Robolectric tests that drive the plugin returned by CT108SDKManager through its pay and exit
 * paths. A pay request starts PayActivityH or PayActivityV with the order fields as extras.
 * openPayCenter then builds that activity so the pay center shows its PaymentDialog. Each test
 * marks the dialog's order as succeeded or failed, or dismisses the dialog. It then checks which
 * codes reach the game callback, collected in `game`, and which reach the ClientRecorder started
 * in setUp. Helpers build the PayInfo JSON and order tables and switch the isOpenGameAggregation
 * meta-data flag.
 */
package com.ct108.sdk.duokusingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridetra.platform.single.payment.PaymentDialog;
import com.ct108.plugin.AppProtocol;
import com.ct108.plugin.ClientRecorder;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.plugin.callback.GamePayCallback;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.ChannelConfigHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BridetraSingleSdkPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe list, so codes the callback adds from any thread are visible to the
     * assertions.
     */
    private final List<Integer> game = new CopyOnWriteArrayList<>();
    /**
     * Only the result code is kept; the message and params are dropped.
     */
    private final GamePayCallback gameCallback = (code, msg, params) -> game.add(code);
    /**
     * Replaced before each test; its codes and params record what the plugin reports to the client
     * side.
     */
    private ClientRecorder client;
    private BridetraSingleSdkPlugin plugin;

    @Before
    public void setUp() throws Exception {
        client = ClientRecorder.start();
        plugin = (BridetraSingleSdkPlugin) CT108SDKManager.getInstance().getPlugin();
    }

    /**
     * OrderInfo is kept as a raw string, so tests can pass text that is not valid JSON.
     */
    private static JSONObject payInfo(String orderInfo) throws Exception {
        return new JSONObject().put("PayInfo", new JSONObject().put("OrderInfo", orderInfo));
    }

    /**
     * Takes the arguments in key, value pairs, e.g. order("Product_Price", "6") gives
     * {Product_Price=6}; an odd count throws on the last key.
     */
    private static Hashtable<String, String> order(String... keyValues) {
        Hashtable<String, String> table = new Hashtable<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            table.put(keyValues[i], keyValues[i + 1]);
        }
        return table;
    }

    /** Runs the (portrait) pay activity the plugin started; the SDK's pay center shows its dialog. */
    private PaymentDialog openPayCenter(Intent intent) {
        // Always builds the portrait activity, whatever component the intent names; setup() runs
        // it to resumed, and the activity is kept so tests can check isFinishing.
        payActivity = Robolectric.buildActivity(PayActivityV.class, intent).setup().get();
        // The cast fails if the latest dialog is not the pay center's.
        return (PaymentDialog) ShadowDialog.getLatestDialog();
    }

    private PayActivity payActivity;

    /**
     * Writes straight into the shadow package's meta-data, so the plugin's next read of the flag
     * sees the new value.
     */
    private void setAggregation(boolean open) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("isOpenGameAggregation", open);
    }

    @Test
    public void initKeepsTheAppIdForH5PayParamsAndTheLayerMakesTheCompanion() throws Exception {
        // For price 6 the H5 params name the card pay point bd1_card_6, which is also what a
        // price-only lookup gives under aggregation.
        JSONObject parms = plugin.getPayParms(6);
        assertEquals("bd-standin-app", parms.getString("PartnerAppId"));
        assertEquals("bd1pay", parms.getString("ClientChannelId"));
        assertEquals("bd1", parms.getString("PublishChannel"));
        assertEquals("bd1_card_6", parms.getString("StoreProductId"));
        // The plugin layer turns a plain activity into the companion
        // BridetraSingleSdkPluginActivity.
        assertTrue(TcyPluginWrapper.createPluginActivity(Robolectric.buildActivity(android.app.Activity.class).get())
                instanceof BridetraSingleSdkPluginActivity);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeOrderOpensPayActivityHWithTheExtras() throws Exception {
        // The land qualifier makes the plugin choose PayActivityH; each OrderInfo field becomes an
        // extra of the same name.
        plugin.startChannelPay(payInfo("{\"res_client_props_id\":\"bd1_silver_6\",\"res_client_price\":\"6\","
                + "\"res_client_title\":\"银子\",\"res_client_user_data\":\"o-7\"}"), gameCallback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivityH.class.getName(), intent.getComponent().getClassName());
        // Joining the four extras with '|' lets a single assertion check all of them.
        assertEquals("bd1_silver_6|6|银子|o-7", intent.getStringExtra("res_client_props_id") + "|"
                + intent.getStringExtra("res_client_price") + "|" + intent.getStringExtra("res_client_title")
                + "|" + intent.getStringExtra("res_client_user_data"));
    }

    @Test
    public void startPayCreatesTheOrderWithThePayPointAndItsResultCarriesTheOrder() throws Exception {
        // Price 30 with ExchangeId 1002 inside through_data is expected to resolve to bd1_gift_30.
        Hashtable<String, String> info = order("Product_Price", "30", "Product_Name", "礼包",
                "through_data", "{\"ExchangeId\":\"1002\"}");
        // With a null callback, the result can only reach the client recorder.
        plugin.startPay(info, null);
        // The activity starts asynchronously, so the test polls for up to 5000 ms.
        ClientRecorder.await(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivityV.class.getName(), intent.getComponent().getClassName());
        // startPay writes the matched pay point back into the caller's table as Product_Id.
        assertEquals("bd1_gift_30", info.get("Product_Id"));
        assertEquals("bd1_gift_30", intent.getStringExtra("res_client_props_id"));
        String orderNo = intent.getStringExtra("res_client_user_data");
        assertTrue(orderNo.startsWith("BD"));
        // On success the client gets code 8, and its order_no is the same number that went out in
        // the user-data extra.
        openPayCenter(intent).order.setSuccess(true);
        assertEquals(Arrays.asList(8), client.codes);
        assertEquals(orderNo, client.params.get(0).get("order_no"));
    }

    @Test
    public void payAnswersReachAGameCallbackOnceThenTheClient() throws Exception {
        // Success gives the game callback code 1 and finishes the activity. A later dismiss and a
        // failure then go only to the client, as 12 and 9, so `game` stays [1].
        plugin.startChannelPay(payInfo("{\"res_client_props_id\":\"bd1_silver_1\",\"res_client_price\":\"1\"}"), gameCallback);
        Intent intent = shadowOf(app).getNextStartedActivity();
        openPayCenter(intent).order.setSuccess(true);
        assertEquals(Arrays.asList(1), game);
        assertTrue(payActivity.isFinishing());
        // Each openPayCenter call builds a fresh activity from the same intent.
        openPayCenter(intent).dismiss();
        openPayCenter(intent).order.setSuccess(false);
        assertEquals(Arrays.asList(1), game);
        assertEquals(Arrays.asList(12, 9), client.codes);
    }

    @Test
    public void startChannelPayRejectsBadAndEmptyOrders() throws Exception {
        // Unparsable and empty OrderInfo both give code 2 to the game callback. With a null
        // callback the rejection reaches the client as 9 instead, and no activity is started.
        plugin.startChannelPay(payInfo("not json"), gameCallback);
        plugin.startChannelPay(payInfo("{}"), gameCallback);
        plugin.startChannelPay(payInfo("{}"), null);
        assertEquals(Arrays.asList(2, 2), game);
        assertEquals(Arrays.asList(9), client.codes);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payPointsMatchByPriceUnderAggregationElseByExchange() {
        PayPointCneter points = PayPointCneter.getInstance();
        assertEquals("bd1_card_6", points.getPayPoint(order("Product_Price", "6")));
        // With aggregation off, price 6 alone matches the silver point instead of the card point.
        setAggregation(false);
        assertEquals("bd1_silver_6", points.getPayPoint(order("Product_Price", "6")));
        // Exchange_Id 2 selects the card point, and ExchangeId 1001 inside through_data selects
        // bd1_silver_30.
        assertEquals("bd1_card_6", points.getPayPoint(order("Product_Price", "6", "Exchange_Id", "2")));
        assertEquals("bd1_silver_30", points.getPayPoint(order("Product_Price", "30",
                "through_data", "{\"ExchangeId\":\"1001\"}")));
        // A price with no pay point gives an empty string, not null.
        assertEquals("", points.getPayPoint(order("Product_Price", "7")));
    }

    @Test
    public void exitOutsideAnAggregationGameGoesThroughTheSdkDialog() {
        // exit shows an AlertDialog; the positive button confirms it.
        AppProtocol.getInstance().exit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Right after the click no code has arrived; only after 500 ms more of looper time does
        // code 5 reach the client, so the report is posted with a delay.
        ShadowLooper.idleMainLooper();
        assertTrue(client.codes.isEmpty());
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(5), client.codes);
    }

    @Test
    public void exitInAnAggregationGameIsHandedToTheClient() throws Exception {
        // game_appid 1880 makes exit go straight to the client as code 7 with no dialog. The
        // finally block puts back 3003 so later tests see the usual value.
        ChannelConfigHelper.channel().put("game_appid", "1880");
        try {
            AppProtocol.getInstance().exit();
        } finally {
            ChannelConfigHelper.channel().put("game_appid", "3003");
        }
        assertEquals(Arrays.asList(7), client.codes);
    }
}
