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
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PackageUtils.getIdByName(this, "layout", "ct108_payactivity"));

        Intent intent = getIntent();

        String mPropsId = intent.getStringExtra("res_client_props_id");
        String mPrice = intent.getStringExtra("res_client_price");
        String mTitle = intent.getStringExtra("res_client_title");
        String mUserDataCenter = intent.getStringExtra("res_client_user_data");

        final GamePropsInfo mGamePropsInfo = new GamePropsInfo(mPropsId, mPrice, mTitle, mUserDataCenter);
        mGamePropsInfo.setThirdPay("qpfangshua");

        // The pay center opens from the posted runnable, after onCreate returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DKPlatform.getInstance().invokePayCenterActivity(PayActivity.this,
                        mGamePropsInfo, payCallback, null);
            }
        });
    }

    private IDKSDKCallBack payCallback = new IDKSDKCallBack() {
        @Override
        public void onResponse(String arg0) {
            // Defaults to 3013 so that unparsable responses fall through to the failure branch.
            int mStatusCode = 3013;
            try {
                JSONObject job = new JSONObject(arg0);
                mStatusCode = job.getInt("function_status_code");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 3010 maps to result 1 and 3012 to result 4. Every other code is reported as failure
            // 2.
            if (mStatusCode == 3010) {
                // 支付成功
                BdGamePayCallback.getInstance().OnActionResult(1, "支付成功", null);
            } else if (mStatusCode == 3012) {
                // 支付取消 or 支付关闭
                BdGamePayCallback.getInstance().OnActionResult(4, "支付取消", null);
            } else {
                BdGamePayCallback.getInstance().OnActionResult(2, "支付失败", null);
                // 支付失败
            }
            // Finishes after every outcome so that the invisible host activity never stays on the
            // stack.
            PayActivity.this.finish();
        }
    };

}
