// Stand-in for the channel SDK's SMS payment dialog, which its pay center shows: phone and
// verify-code fields, the captcha and submit buttons (CaptchaSendClickListener and
// VerifyCodeSubmitListener), the order it was opened with and the billing URLs from the settings.
// It answers the pay center's callback once: paid, failed (unpaid) or cancelled. An SMS pay is
// settled by the billing server once the message is sent (dk_sms_url).
package com.bridetra.platform.single.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.core.PlatformManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.util.Operator;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.UiUtils;
import com.ct108.channelutils.ChannelConfigurator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PaymentDialog extends Dialog {
    public static final int PAID = 3010;
    public static final int FAILED = 3011;
    public static final int CANCELLED = 3012;
    private static final String SMS_SENT = "com.bridetra.platform.single.SMS_SENT";
    private static int orderCount;

    final Context context;
    public final Order order;
    final Operator.Type operator;
    final Logger logger = new Logger();
    final SmsHelper smsHelper = new SmsHelper();
    final EditText phoneInput;
    final EditText verifyCodeInput;
    final Button captchaButton;
    final Button submitButton;
    final CountDownTimer countDownTimer;
    final String orderNo;
    final String userDefined;
    String captchaUrl, rdoUrl, xingyiUrl, yinbeikeUrl, smsUrl, cpId, signKey;
    // What the billing server gives when it sends the captcha.
    String orderSecret, cpToken, timestamp, transactionId;
    String verifyCode;
    ProgressDialog progressDialog;
    // The SDK's inbox watch; this stand-in listens for the captcha SMS through smsReceiver only.
    Cursor smsCursor;
    ContentObserver smsObserver;
    BroadcastReceiver smsReceiver;
    private IDKSDKCallBack callback;

    public PaymentDialog(Activity activity, GamePropsInfo props, IDKSDKCallBack callback) {
        super(activity);
        this.context = activity;
        this.callback = callback;
        PlatformManager.getInstance().setContext(activity);
        operator = Operator.of(activity);
        orderNo = "DK" + System.currentTimeMillis() + (++orderCount);
        userDefined = props.getUserData();
        order = new Order(props);
        try {
            ChannelConfigurator.getInstance().loadConfigurator(activity);
            JSONObject channel = ChannelConfigurator.getInstance().getChannel();
            order.channelCode = channel.optString("dk_channel_code");
            captchaUrl = channel.optString("dk_captcha_url");
            rdoUrl = channel.optString("dk_rdo_url");
            xingyiUrl = channel.optString("dk_xingyi_url");
            yinbeikeUrl = channel.optString("dk_yinbeike_url");
            smsUrl = channel.optString("dk_sms_url");
            cpId = channel.optString("dk_cp_id");
            signKey = channel.optString("dk_sign_key");
        } catch (Exception e) {
            logger.log("settings unreadable: " + e);
        }

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(activity);
        info.setText(props.getTitle() + "  " + props.getPrice() + "元");
        root.addView(info);
        phoneInput = new EditText(activity);
        phoneInput.setHint("手机号码");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(phoneInput);
        info.setPadding(phoneInput.getPaddingLeft(), phoneInput.getPaddingTop(), phoneInput.getPaddingRight(), phoneInput.getPaddingBottom());
        captchaButton = new Button(activity);
        captchaButton.setText("获取验证码");
        captchaButton.setOnClickListener(new CaptchaSendClickListener(this,
                "请输入移动手机号码", "请输入联通手机号码", "请输入电信手机号码"));
        root.addView(captchaButton);
        verifyCodeInput = new EditText(activity);
        verifyCodeInput.setHint("验证码");
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(verifyCodeInput);
        submitButton = new Button(activity);
        submitButton.setText("确认支付");
        submitButton.setOnClickListener(new VerifyCodeSubmitListener(this));
        root.addView(submitButton);
        setContentView(root);
        setTitle("短信支付");

        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                captchaButton.setEnabled(false);
                captchaButton.setText(left / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                captchaButton.setEnabled(true);
                captchaButton.setText("获取验证码");
            }
        };
    }

    /** The order the pay center opened the dialog with; its success answers paid. */
    public class Order {
        String channelCode;
        final String propsId, price, thirdPay;

        Order(GamePropsInfo props) {
            propsId = props.getPropsId();
            price = props.getPrice();
            thirdPay = props.getThirdPay();
        }

        /** The number the dialog's phone field holds. */
        public String getPhone() {
            return phoneInput.getText().toString();
        }

        public void setSuccess(boolean success) {
            answer(success ? PAID : FAILED);
            dismiss();
        }
    }

    static class Logger {
        void log(String message) {
            Log.i("PaymentDialog", message);
        }
    }

    static class SmsHelper {
        String smsNumber;

        String getSmsNumber() {
            return smsNumber;
        }
    }

    private void answer(int status) {
        if (callback != null) {
            IDKSDKCallBack pending = callback;
            callback = null;
            pending.onResponse("{\"function_status_code\":" + status + "}");
        }
    }

    /** Closing the dialog before the order ends cancels the payment. */
    @Override
    public void dismiss() {
        super.dismiss();
        countDownTimer.cancel();
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (IllegalArgumentException alreadyStopped) {
                // CuYbkPayTask stops the SMS listeners itself.
            }
            smsReceiver = null;
        }
        answer(CANCELLED);
    }

    public static void onPaymentFailed(PaymentDialog dialog) {
        dialog.order.setSuccess(false);
    }

    /** Asks the billing server to text the captcha to the phone; its answer fills the order. */
    static void sendCaptcha(final PaymentDialog host, String phone) {
        final String url = Uri.parse(host.captchaUrl).buildUpon()
                .appendQueryParameter("orderNo", host.orderNo)
                .appendQueryParameter("phone", phone)
                .appendQueryParameter("channel", host.order.channelCode)
                .appendQueryParameter("propsId", host.order.propsId)
                .appendQueryParameter("price", host.order.price)
                .appendQueryParameter("thirdPay", host.order.thirdPay).toString();
        host.logger.log("验证码request-" + url);
        host.progressDialog = ProgressDialog.show(host.context, null, "正在获取验证码");
        listenForCaptchaSms(host);
        new BillingRequest(host, url) {
            @Override
            protected void onPostExecute(JSONObject jo) {
                host.progressDialog.dismiss();
                if (jo == null || jo.optInt("resultCode") != 1) {
                    host.countDownTimer.cancel();
                    host.countDownTimer.onFinish();
                    UiUtils.showToast(host.context, "获取验证码失败");
                    return;
                }
                host.orderSecret = jo.optString("orderSecret");
                host.cpToken = jo.optString("cpToken");
                host.timestamp = jo.optString("timestamp");
                host.transactionId = jo.optString("transactionId");
                host.smsHelper.smsNumber = jo.optString("smsNumber");
            }
        }.execute();
    }

    /** A GET to the billing server in the background; the answer is JSON, or null on failure. */
    abstract static class BillingRequest extends AsyncTask<Void, Void, JSONObject> {
        final PaymentDialog host;
        final String url;

        BillingRequest(PaymentDialog host, String url) {
            this.host = host;
            this.url = url;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
                String body = EntityUtils.toString(response.getEntity(), "utf-8");
                host.logger.log("billing-response-" + body);
                return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? new JSONObject(body) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /** Fills the verify code from the captcha SMS when it arrives. */
    private static void listenForCaptchaSms(final PaymentDialog host) {
        if (host.smsReceiver != null) {
            return;
        }
        host.smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
                for (int i = 0; pdus != null && i < pdus.length; i++) {
                    Matcher code = Pattern.compile("\\d{6}").matcher(SmsMessage.createFromPdu((byte[]) pdus[i]).getMessageBody());
                    if (code.find()) {
                        host.verifyCodeInput.setText(code.group());
                    }
                }
            }
        };
        register(host.context, host.smsReceiver, "android.provider.Telephony.SMS_RECEIVED");
    }

    private static void register(Context context, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Pays by SMS: once the message is sent, the billing server says whether the order is paid;
     * the order fails when sending fails.
     */
    static void startSmsPayment(final PaymentDialog dialog, final String number, final String content, final Order order) {
        dialog.logger.log("短信支付-" + number + "-" + content);
        if (!StringUtils.haveContent(number)) {
            UiUtils.notifyPayResult(dialog.context, -1, -1, -1, "获取计费指令失败");
            onPaymentFailed(dialog);
            return;
        }
        BroadcastReceiver sent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                if (getResultCode() == Activity.RESULT_OK) {
                    settleSms(dialog, number, content);
                } else {
                    UiUtils.notifyPayResult(dialog.context, -1, -1, getResultCode(), "短信发送失败");
                    onPaymentFailed(dialog);
                }
            }
        };
        register(dialog.context, sent, SMS_SENT);
        Intent intent = new Intent(SMS_SENT).setPackage(dialog.context.getPackageName());
        PendingIntent sentIntent = PendingIntent.getBroadcast(dialog.context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        SmsManager.getDefault().sendTextMessage(number, null, content, sentIntent, null);
    }

    private static void settleSms(PaymentDialog dialog, String number, String content) {
        String url = Uri.parse(dialog.smsUrl).buildUpon().appendQueryParameter("orderNo", dialog.orderNo)
                .appendQueryParameter("number", number).appendQueryParameter("content", content).toString();
        new BillingRequest(dialog, url) {
            @Override
            protected void onPostExecute(JSONObject jo) {
                if (jo != null && jo.optInt("resultCode") == 1) {
                    host.order.setSuccess(true);
                } else {
                    UiUtils.notifyPayResult(host.context, -1, -1, -1, "支付失败");
                    onPaymentFailed(host);
                }
            }
        }.execute();
    }

    /** The Xingyi channel's payment: the verify code goes by SMS to the channel's number. */
    void startXingyiPayment(String code) {
        startSmsPayment(this, smsHelper.getSmsNumber(), code, order);
    }

    /** Reads a key=value reply, pairs split by '&' or by lines. */
    static Map<String, String> parseSmsResponse(PaymentDialog dialog, InputStream in) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            for (String pair : line.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        dialog.logger.log("星易RDO-response-" + map);
        return map;
    }
}
