/*
 * Fetches SMS billing instructions for a PaymentDialog in the background. A GET on the given URL
 * returns JSON, and on status 1000 the task takes the target number and message text from its data
 * object and starts the SMS payment through PaymentDialog.startSmsPayment. Unlike the confirm
 * tasks it shows no loading dialog, and applyResult only reports failures.
 */
package com.bridetra.platform.single.payment;

import android.os.AsyncTask;

import com.bridetra.platform.single.util.UiUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class LlydPayTask extends AsyncTask<Void, Void, Integer> {

    final PaymentDialog dialog;
    final String url;

    LlydPayTask(PaymentDialog dialog, String url) {
        this.dialog = dialog;
        this.url = url;
    }

    @Override
    protected void onPostExecute(Integer result) {
        applyResult(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return fetchLlydResult(params);
    }

    protected Integer fetchLlydResult(Void... params) {

        int result = -1;
        HttpGet request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;

        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != response
                && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            try {
                String enStr = EntityUtils.toString(response.getEntity(), "utf-8");
                dialog.logger.log("朗朗支付-response-\n" + enStr);
                JSONObject jo = new JSONObject(enStr);
                // the response carries the SMS number and content to send
                if (1000 == jo.optInt("status")) {
                    JSONObject receive = jo.optJSONObject("data");
                    String number = receive.optString("msgCenterNum");
                    String content = receive.optString("msgPayCode");
                    // This runs inside doInBackground, so the SMS payment is started from the
                    // worker thread, before result is set.
                    PaymentDialog.startSmsPayment(dialog, number, content, dialog.order);
                    result = 0;
                } else {
                    result = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            // No response or a non-200 status means the instructions could not be fetched, which
            // is reported as -3.
            result = -3;
        }

        return result;

    }

    /**
     * A result of 0 does nothing here, since the SMS payment was already started. Codes -1, -2 and
     * -3 each notify the pay result and end the payment through onPaymentFailed.
     */
    protected void applyResult(Integer result) {

        dialog.logger.log("getLLYDPayment  result");

        if (result == -1) {
            UiUtils.notifyPayResult(dialog.context,
                    -1,
                    -1,
                    41000,
                    "");
            PaymentDialog.onPaymentFailed(dialog);
        } else if (result == -2) {
            UiUtils.notifyPayResult(dialog.context,
                    -1,
                    -1,
                    -1,
                    "支付失败");
            PaymentDialog.onPaymentFailed(dialog);
        } else if (result == -3) {
            UiUtils.notifyPayResult(dialog.context,
                    -1,
                    -1,
                    -1,
                    "获取计费指令失败");
            PaymentDialog.onPaymentFailed(dialog);
        }

    }

}
