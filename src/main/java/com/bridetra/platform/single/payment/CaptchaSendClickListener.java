/*
 * Handles a tap on the send-captcha control of a PaymentDialog. It checks the phone field first,
 * then network availability, then the input length. Only when all three pass does it start the
 * dialog's countdown and ask PaymentDialog to send a captcha to the order's phone.
 */
package com.bridetra.platform.single.payment;

import android.view.View;

import com.bridetra.platform.single.net.NetworkUtils;
import com.bridetra.platform.single.util.Operator;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.UiUtils;

class CaptchaSendClickListener implements View.OnClickListener {

	/**
	 * The dialog whose phone input, operator, context, timer and order this listener reads on
	 * every click.
	 */
	final PaymentDialog host;
	
	/*** message when phone number is empty! **/
	final String cmccMessage;
	final String cuccMessage;
	final String ctccMessage;
	
	CaptchaSendClickListener(
			PaymentDialog host,
			String cmccMessage,
			String cuccMessage,
			String ctccMessage
			) {
	
		this.host = host;
		this.cmccMessage = cmccMessage;
		this.cuccMessage = cuccMessage;
		this.ctccMessage = ctccMessage;
		
	}
	@Override
	public void onClick(View v) {

        if (!StringUtils.haveContent(host.phoneInput.getText().toString())) {

            // Picks the empty-input message by the host's operator; an operator that matches none
            // of the three types shows no toast at all.
            if (Operator.Type.ChinaMobile == host.operator) {
                UiUtils.showToast(host.context, cmccMessage);
            } else if (Operator.Type.ChinaUnicom == host.operator) {
                UiUtils.showToast(host.context, cuccMessage);
            } else if (Operator.Type.ChinaTelcom == host.operator) {
                UiUtils.showToast(host.context, ctccMessage);
            }

        } else if (!NetworkUtils.isNetworkAvailable()) {

            UiUtils.showToast(host.context, "请连接网络");

        } else {

            // a mainland mobile number has 11 digits
            if (11 == host.phoneInput.getText().toString().length()) {
                
                // The countdown starts before the request is sent, so it runs whatever the
                // request's outcome turns out to be.
                host.countDownTimer.start();
                PaymentDialog.sendCaptcha(host, host.order.getPhone());

            } else {

                UiUtils.showToast(host.context, "请输入正确的手机号码");

            }

        }		
	}

}
