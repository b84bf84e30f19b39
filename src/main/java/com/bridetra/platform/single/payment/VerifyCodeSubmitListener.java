/*
 * Handles the submit tap on the verification-code screen of a PaymentDialog. It records a
 * statistics event, stores the typed code on the dialog, checks that phone and code are filled in,
 * and then routes by the order's channel code. Three channels build a confirm URL from dialog
 * fields and run RdoPayTask, XingyiPayTask or CuYbkPayTask, which call back through this
 * listener's payment field. Two other channels hand the code straight to PaymentDialog for an SMS
 * payment or its own payment path.
 */
package com.bridetra.platform.single.payment;

import android.util.Log;
import android.view.View;

import com.bridetra.platform.single.statistics.StatisticsManager;
import com.bridetra.platform.single.util.HashUtils;
import com.bridetra.platform.single.util.StatisticsEvents;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.UiUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyCodeSubmitListener implements View.OnClickListener {

	final PaymentDialog payment;
	
	VerifyCodeSubmitListener(PaymentDialog payment) {
		this.payment = payment;
	}

	private void requestRdoPayment() {

		Map<String, String> params = new HashMap<String, String>();

		String url = "";
		params.put("orderNo", payment.orderNo);
		params.put("captcha", payment.verifyCode);
		params.put("orderSecret", payment.orderSecret);

		// HashMap iteration order is unspecified, so the parameters may appear in any order. Each
		// value is encoded with the one-argument URLEncoder.encode, which uses the platform
		// default charset.
		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		StringBuilder queryParams = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();
			queryParams.append("&").append(entry.getKey())
					.append("=").append(URLEncoder.encode(String.valueOf(entry.getValue())));
		}
		// drop the leading "&"
		url = payment.rdoUrl + "?" + queryParams.toString().substring(1);
		payment.logger.log("新RDO-确认计费request-" + url);

		new RdoPayTask(this,url).execute();

	}

	private void requestYinbeikePayment() {

		// The sign input concatenates token, id, timestamp, code, transaction id, user-defined
		// value, the fixed type id "1" and the sign key, in that order; the typeid put below must
		// stay the same "1".
		String data = payment.cpToken + payment.cpId + payment.timestamp + payment.verifyCode + payment.transactionId
				+ payment.userDefined + "1" + payment.signKey;

		String sign = HashUtils.digest(data.getBytes(), false);
		JSONObject jo = new JSONObject();
		try {
			jo.put("cptoken", payment.cpToken);
			jo.put("cpid", payment.cpId);
			jo.put("timestamp", payment.timestamp);
			jo.put("verifycode", payment.verifyCode);
			jo.put("transactionid", payment.transactionId);
			jo.put("userdefined", payment.userDefined);
			jo.put("typeid", "1");
			jo.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON object is sent as one URL-encoded data query parameter.
		String url = payment.yinbeikeUrl + "?data="
				+ URLEncoder.encode(jo.toString());
		payment.logger.log("银贝壳-确认计费request-" + url);

		new CuYbkPayTask(this,url).execute();

	}

	private void requestXingyiPayment() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// The sign covers the order number, the code and the same time string that is also sent as
		// the time parameter, so both must come from one formatted value.
		String sign = HashUtils.digest((payment.orderNo + payment.verifyCode + time)
				.getBytes(), true);

		Map<String, String> params = new HashMap<String, String>();

		String url = "";
		params.put("orderId", payment.orderNo);
		params.put("vcode", payment.verifyCode);
		params.put("time", time);
		params.put("sign", sign);

		Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
		StringBuilder queryParams = new StringBuilder();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			queryParams.append("&").append(entry.getKey()).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue())));
		}

		// Example: entries orderId=A and vcode=B build "&orderId=A&vcode=B", and substring(1)
		// drops the first ampersand before the string is appended after the question mark.
		url = payment.xingyiUrl + "?"
				+ queryParams.toString().substring(1);

		payment.logger.log("星易RDO-确认计费request-" + url);

		new XingyiPayTask(this,url).execute();
	}

	@Override
	public void onClick(View v) {
		Log.e("GSDK", "验证码界面提交按钮点击统计");
		StatisticsManager.getInstance().onEvent(StatisticsEvents.VERIFY_CODE_SUBMIT_CLICK,
				"",
				"", 2);

		payment.verifyCode = payment.verifyCodeInput.getText().toString();
		if (!StringUtils.haveContent(payment.phoneInput.getText().toString())) {

			UiUtils.showToast(payment.context, "请输入手机号");

		} else if (!StringUtils.haveContent(payment.verifyCode)) {

			UiUtils.showToast(payment.context, "请输入验证码");

		} else if ("rdo_online".endsWith(payment.order.channelCode)) {

			requestRdoPayment();

		} else if ("cm_tcrdo2".endsWith(payment.order.channelCode)) {

			requestXingyiPayment();

		} else if ("cm_tcrdo1".endsWith(payment.order.channelCode)) {

			// For cm_tcrdo1 the code is sent by SMS as "Y" followed by the code, so 123456 becomes
			// Y123456, to the number from the dialog's smsHelper.
			String content = "Y" + payment.verifyCode;
			PaymentDialog.startSmsPayment(payment, payment.smsHelper.getSmsNumber(), content, payment.order);

		} else if ("cm_xfrdo".endsWith(payment.order.channelCode)) {

			payment.startXingyiPayment(payment.verifyCode);
		} else if ("cu_ybk".endsWith(payment.order.channelCode)) {

			requestYinbeikePayment();
		}
	}

}
