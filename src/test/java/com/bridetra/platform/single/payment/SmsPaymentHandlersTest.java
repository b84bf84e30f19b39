/*
 * Drives the payment dialog that DKPlatform.invokePayCenterActivity opens, under Robolectric, with
 * the server from StandInServer running and one channel code per case. Each test opens the dialog,
 * overwrites the order's channel, fills the phone and code fields and clicks buttons. It then
 * polls the main looper until the dialog holds an order secret or the callback has answered.
 * BillingHandlers holds shared state that the tests read and set: the captcha last sent to a phone
 * and whether confirmations come back paid. tearDown clears the paid flag so no test inherits it.
 */
package com.bridetra.platform.single.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.BillingHandlers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsPaymentHandlersTest {
    /**
     * The number the captcha tests type; BillingHandlers.sentCaptcha looks up the code sent to it.
     */
    private static final String PHONE = "13800138000";
    /**
     * Every response the payment callback delivers, in order; assertAnswer requires exactly one.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;
    private PaymentDialog dialog;

    @Before
    public void setUp() throws Exception {
        // Brings up the server whose BillingHandlers state the tests read and configure.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SIM operator is set on the shadow telephony manager before any dialog opens.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
    }

    @After
    public void tearDown() {
        // The paid flag is static in BillingHandlers, so without this reset a paid case would leak
        // into later tests.
        BillingHandlers.setPaid(false);
    }

    /**
     * Opens the pay center for one prop and takes the dialog it showed; the channel is overwritten
     * afterwards, so the order's own channel is replaced before any button is clicked.
     */
    private void open(String channel) {
        DKPlatform.getInstance().invokePayCenterActivity(activity, new GamePropsInfo("p1", "6", "金币", "u1"),
                new IDKSDKCallBack() {
                    @Override
                    public void onResponse(String response) {
                        answers.add(response);
                    }
                }, null);
        dialog = (PaymentDialog) ShadowDialog.getLatestDialog();
        dialog.order.channelCode = channel;
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each time, so about five
     * seconds at most, then fails if the condition is still false.
     */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A non-null order secret marks that the captcha request has come back.
     */
    private void requestCaptcha() throws InterruptedException {
        dialog.phoneInput.setText(PHONE);
        dialog.captchaButton.performClick();
        await(() -> dialog.orderSecret != null);
    }

    private void submit(String code) {
        dialog.verifyCodeInput.setText(code);
        dialog.submitButton.performClick();
    }

    /**
     * The whole list must equal one JSON object in an array, e.g. status 5 gives
     * [{"function_status_code":5}], and the dialog must be closed.
     */
    private void assertAnswer(int status) throws InterruptedException {
        await(() -> !answers.isEmpty());
        assertEquals("[{\"function_status_code\":" + status + "}]", answers.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void captchaButtonChecksPhoneAndNetworkThenTextsCaptcha() throws Exception {
        open("rdo_online");
        dialog.captchaButton.performClick();
        assertEquals("请输入移动手机号码", ShadowToast.getTextOfLatestToast());

        dialog.phoneInput.setText("1380013");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With the network gone, the network toast appears even though the number is also too
        // short, so the network check comes first.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog.captchaButton.performClick();
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.captchaButton.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        requestCaptcha();
        assertFalse(dialog.captchaButton.isEnabled());
        assertEquals(6, BillingHandlers.sentCaptcha(PHONE).length());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void submitNeedsPhoneAndCodeAndClosingCancels() throws Exception {
        open("rdo_online");
        submit("123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        dialog.phoneInput.setText(PHONE);
        submit("");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        dialog.cancel();
        assertAnswer(PaymentDialog.CANCELLED);
    }

    @Test
    public void rdoConfirmSetPaidMarksTheOrderPaid() throws Exception {
        BillingHandlers.setPaid(true);
        open("rdo_online");
        requestCaptcha();
        submit(BillingHandlers.sentCaptcha(PHONE));
        assertAnswer(PaymentDialog.PAID);
    }

    @Test
    public void rdoConfirmUnpaidFailsThePayment() throws Exception {
        open("rdo_online");
        requestCaptcha();
        submit(BillingHandlers.sentCaptcha(PHONE));
        assertAnswer(PaymentDialog.FAILED);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeTypedWithASpaceIsSentEncodedAndRefused() throws Exception {
        BillingHandlers.setPaid(true);
        open("rdo_online");
        requestCaptcha();
        submit(BillingHandlers.sentCaptcha(PHONE) + " ");
        assertAnswer(PaymentDialog.FAILED);
    }

    @Test
    public void confirmWithoutRequestedCaptchaIsAnHttpError() throws Exception {
        open("rdo_online");
        dialog.phoneInput.setText(PHONE);
        submit("123456");
        assertAnswer(PaymentDialog.FAILED);
        assertEquals("获取计费指令失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void xingyiSignedConfirmPaysAndUnpaidFails() throws Exception {
        BillingHandlers.setPaid(true);
        open("cm_tcrdo2");
        requestCaptcha();
        submit(BillingHandlers.sentCaptcha(PHONE));
        assertAnswer(PaymentDialog.PAID);

        // The same channel runs a second time; answers is cleared so the second assertAnswer sees
        // only the new response.
        BillingHandlers.setPaid(false);
        answers.clear();
        open("cm_tcrdo2");
        requestCaptcha();
        submit(BillingHandlers.sentCaptcha(PHONE));
        assertAnswer(PaymentDialog.FAILED);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yinbeikeSignedConfirmPaysAndStopsSmsListener() throws Exception {
        BillingHandlers.setPaid(true);
        open("cu_ybk");
        requestCaptcha();
        // On this channel the captcha request registers at least one receiver on the application,
        // and finishing the payment leaves none.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().size() > 0);
        submit(BillingHandlers.sentCaptcha(PHONE));
        assertAnswer(PaymentDialog.PAID);
        assertEquals(0, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void smsChannelsTextTheCodeAndTheBillingServerSettlesTheSentOrder() throws Exception {
        // Cases in order: the unpaid server fails the right code; paid with a wrong code fails;
        // paid with the right code pays; a channel with an empty prefix pays; a generic send error
        // from the sent intent fails even when paid.
        smsPay("cm_tcrdo1", true, "1065800810001", "Y", Activity.RESULT_OK, PaymentDialog.FAILED);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        BillingHandlers.setPaid(true);
        smsPay("cm_tcrdo1", false, "1065800810001", "Y", Activity.RESULT_OK, PaymentDialog.FAILED);
        smsPay("cm_tcrdo1", true, "1065800810001", "Y", Activity.RESULT_OK, PaymentDialog.PAID);
        smsPay("cm_xfrdo", true, "1065800820002", "", Activity.RESULT_OK, PaymentDialog.PAID);
        smsPay("cm_xfrdo", true, "1065800820002", "", android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE, PaymentDialog.FAILED);
    }

    /** Texts the captcha (or a wrong code) for the channel and checks the message and the answer. */
    private void smsPay(String channel, boolean rightCode, String number, String prefix, int sent, int status) throws Exception {
        answers.clear();
        open(channel);
        requestCaptcha();
        // The wrong code is the fixed string 000000.
        String code = rightCode ? BillingHandlers.sentCaptcha(PHONE) : "000000";
        submit(code);
        // The code goes out as a text message to the channel's number, prefix first, and the test
        // reads it back from the shadow SmsManager.
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(number, sms.getDestinationAddress());
        assertEquals(prefix + code, sms.getText());
        // Fires the message's sent PendingIntent with the chosen result code, which the dialog's
        // answer then depends on.
        sms.getSentIntent().send(activity, sent, null);
        assertAnswer(status);
    }
}
