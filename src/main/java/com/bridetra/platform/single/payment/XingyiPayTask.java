/*
 * Confirms a cm_tcrdo2 payment by sending a GET to the signed URL built by
 * VerifyCodeSubmitListener, with the shared loading dialog shown from onPreExecute until
 * applyResult runs. Unlike the JSON tasks, it hands the reply body to
 * PaymentDialog.parseSmsResponse, which turns it into a key-value map, and the RetCode entry
 * decides the outcome. applyResult then either marks the order paid or notifies the failure and
 * ends the payment.
 */
package com.bridetra.platform.single.payment;

import android.os.AsyncTask;

import com.bridetra.platform.single.core.PlatformManager;
import com.bridetra.platform.single.util.ResourceUtils;
import com.bridetra.platform.single.util.UiUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class XingyiPayTask extends AsyncTask<Void,Void,Integer> {

    final VerifyCodeSubmitListener owner;
    final String url;

    XingyiPayTask(VerifyCodeSubmitListener owner, String url) {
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

        HttpGet request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = null;

        int result = -1;

        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No response or a non-200 status gives -3 without touching the body.
        if (null == response
                || HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
            result = -3;
        } else {
            InputStream inputStream = null;
            Map<String, String> responseMap = new HashMap<String, String>();

            try {
                inputStream = response.getEntity().getContent();
                responseMap = PaymentDialog.parseSmsResponse(owner.payment, inputStream);

                // A null or empty map counts as -1, as does any exception while reading or
                // parsing.
                if (null != responseMap && 0 < responseMap.size()) {
                    String retCode = responseMap.get("RetCode");
                    // A missing or non-numeric RetCode makes Integer.valueOf throw, and the catch
                    // turns that into -1. A value of 0 gives 0, and any other number, such as 1,
                    // gives -2.
                    int payResult = Integer.valueOf(retCode);
                    if (0 == payResult) {
                        result = 0;
                    } else {
                        result = -2;
                    }
                } else {
                    result = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
                return result;
            }

        }

        return result;

    }

    protected void applyResult(Integer result) {

        PlatformManager.getInstance().getViewManager().getLoadingDialog().dismiss();

        owner.payment.logger.log("getNewRdoPayment  result");

        // Success only flags the order. A result of -1 passes 41000 with an empty message, while
        // -2 and -3 pass their own texts; each failure is followed by
        // PaymentDialog.onPaymentFailed.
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
