/*
 * Sends the confirm-payment request for the cu_ybk channel as an AsyncTask. onPreExecute shows the
 * shared loading dialog, the background step does an HTTP GET on the given URL and reduces the
 * reply to a status code, and onPostExecute passes that code to applyResult on the UI thread.
 * applyResult hides the dialogs, stops the SMS receiver and observer held by the owning listener's
 * PaymentDialog, and then either marks the order paid or reports a failure.
 */
package com.bridetra.platform.single.payment;

import android.os.AsyncTask;

import com.bridetra.platform.single.core.PlatformManager;
import com.bridetra.platform.single.util.ResourceUtils;
import com.bridetra.platform.single.util.UiUtils;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class CuYbkPayTask extends AsyncTask<Void,Void,Integer> {

    final VerifyCodeSubmitListener owner;
    final String url;

    CuYbkPayTask(VerifyCodeSubmitListener owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PlatformManager.getInstance().getViewManager().getLoadingDialog().show(owner.payment.context.getString(ResourceUtils.getStringId(owner.payment.context, "dk_paying_please_wait")));
    }

    @Override
    protected void onPostExecute(Integer result) {
        applyResult(result);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return fetchPayResult(params);
    }

    protected Integer fetchPayResult(Void... params) {

        // Result codes: 0 means the server accepted, -2 means the server answered with another
        // resultcode, and -3 means no response or a non-200 status. -1 remains when reading or
        // parsing the body throws.
        int result = -1;
        HttpGet request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;

        try {
            // A failed execute is only logged; response stays null and the status check below
            // turns it into -3.
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != response
                && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            try {
                String enStr = EntityUtils.toString(response.getEntity(), "utf-8");
                JSONObject jo = new JSONObject(enStr);
                String resultCode = jo.optString("resultcode");
                // resultMsg arrives URL-encoded and is decoded only for the log line; the outcome
                // depends on resultcode alone.
                String resultMsgStr = URLDecoder.decode(jo.optString("resultMsg"), "UTF-8");
                owner.payment.logger.log("cuybk-确认计费response-" + enStr + "   resultMsg" + resultMsgStr);
                // The code is compared as a string, so a reply with resultcode "0" gives 0, and
                // anything else, including a missing field, gives -2.
                if ("0".equals(resultCode)) {
                    result = 0;
                } else {
                    result = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            result = -3;
        }

        return result;

    }

    protected void applyResult(Integer result) {
        PlatformManager.getInstance().getViewManager().getLoadingDialog().dismiss();

        // stop listening for incoming SMS before handling the result
        if (owner.payment.smsReceiver != null) {
            owner.payment.context
                    .unregisterReceiver(owner.payment.smsReceiver);
        }
        if (owner.payment.smsCursor != null) {
            owner.payment.smsCursor
                    .unregisterContentObserver(owner.payment.smsObserver);
        }
        if (owner.payment.progressDialog != null) {
            owner.payment.progressDialog.dismiss();
        }

        // Success only flags the order. Each failure code notifies the pay result and calls
        // PaymentDialog.onPaymentFailed, and only -1 passes 41000 with an empty message.
        if (result == 0) {
            owner.payment.order.setSuccess(true);
        } else if (result == -1) {
            UiUtils.notifyPayResult(owner.payment.context,
                    -1,
                    -1,
                    41000,
                    "");
            PaymentDialog.onPaymentFailed(owner.payment);
        } else if (result == -2) {
            UiUtils.notifyPayResult(owner.payment.context,
                    -1,
                    -1,
                    -1,
                    "支付失败");
            PaymentDialog.onPaymentFailed(owner.payment);
        } else if (result == -3) {
            UiUtils.notifyPayResult(owner.payment.context,
                    -1,
                    -1,
                    -1,
                    "获取计费指令失败");
            PaymentDialog.onPaymentFailed(owner.payment);
        }

    }

}
