/*
 * Stand-in for the billing service: order creation and the channel pay report, sent to the
 * stand-in server.
 */
package com.ct108.sdk.payment;

import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.IdentityManager;
import com.cymevo.m.cthttp.listener.BaseListener;

import java.util.Map;

import org.json.JSONObject;

public class PaymentManager {
    private static final PaymentManager instance = new PaymentManager();

    public static PaymentManager getInstance() {
        return instance;
    }

    /** Answers return_code 0 with Data.order_no, or a failure. */
    public void createOrder(Map<String, Object> payInfo, BaseListener.Listener<JSONObject> listener) {
        IdentityManager.send(ChannelConfigHelper.channel().optString("server") + "/pay/createorder", payInfo, listener);
    }

    public void onChannelPayReturn(Map<String, Object> record, BaseListener.Listener<JSONObject> listener) {
        IdentityManager.send(ChannelConfigHelper.channel().optString("server") + "/pay/channelpayreturn", record, listener);
    }
}
