/*
 * Reads four res_client_* extras from its intent, builds a GamePropsInfo and opens the DKPlatform
 * pay center. payCallback turns the JSON response into a result code for BdGamePayCallback and
 * then finishes the activity. PayActivityH and PayActivityV add nothing; BridetraSingleSdkPlugin
 * chooses between them by orientation.
 */
package com.ct108.sdk.duokusingle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ct108.sdk.common.PackageUtils;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.IDKSDKCallBack;
import com.bridetra.platform.single.item.GamePropsInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买入口
 */
public class PayActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is resolved by resource name at run time through PackageUtils.
        setContentView(PackageUtils.getIdByName(this, "layout", "ct108_payactivity"));

        Intent intent = getIntent();

        String propsId = intent.getStringExtra("res_client_props_id");
        String price = intent.getStringExtra("res_client_price");
        String title = intent.getStringExtra("res_client_title");
        String userData = intent.getStringExtra("res_client_user_data");

        final GamePropsInfo gamePropsInfo = new GamePropsInfo(propsId, price, title, userData);
        gamePropsInfo.setThirdPay("qpfangshua");

        // onCreate runs on the UI thread, so runOnUiThread opens the pay center at once, before
        // onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DKPlatform.getInstance().invokePayCenterActivity(PayActivity.this,
                        gamePropsInfo, payCallback, null);
            }
        });
    }

    /**
     * Maps "function_status_code" 3010 to code 1, 3012 to code 4, and any other value to code 2.
     * If the response is not valid JSON or lacks the key, statusCode keeps its 3013 default and is
     * reported as code 2.
     */
    private IDKSDKCallBack payCallback = new IDKSDKCallBack() {
        @Override
        public void onResponse(String response) {
            int statusCode = 3013;
            try {
                JSONObject responseJson = new JSONObject(response);
                statusCode = responseJson.getInt("function_status_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (statusCode == 3010) {
                // 支付成功
                BdGamePayCallback.getInstance().OnActionResult(1, "支付成功", null);
            } else if (statusCode == 3012) {
                // 支付取消 or 支付关闭
                BdGamePayCallback.getInstance().OnActionResult(4, "支付取消", null);
            } else {
                BdGamePayCallback.getInstance().OnActionResult(2, "支付失败", null);
                // 支付失败
            }
            // Finishes after every response, whatever the outcome.
            PayActivity.this.finish();
        }
    };

}
