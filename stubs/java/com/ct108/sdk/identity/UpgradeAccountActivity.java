/*
 * Stand-in for the account SDK's upgrade screen (step 1): a one-key registered account is made a
 * full one by binding a mobile number. The stand-in server (/user/upgrade) checks the account's
 * name and token and the number; on success the account counts as phone-bound.
 */
package com.ct108.sdk.identity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UpgradeAccountActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserProfile user = ProfileManager.getInstance().getUserProfile();
        TextView account = new TextView(this);
        account.setText("升级帐号：" + user.getUsername());
        final EditText mobile = new EditText(this);
        mobile.setHint("手机号");
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        Button upgrade = new Button(this);
        upgrade.setText("绑定并升级");
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> form = new HashMap<String, Object>();
                form.put("name", user.getUsername());
                form.put("token", user.getToken());
                form.put("mobile", mobile.getText().toString().trim());
                IdentityManager.send(ChannelConfigHelper.channel().optString("server") + "/user/upgrade", form,
                        new BaseListener.Listener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject data, BaseResponse response) {
                                ToastUtils.showToastNoRepeat(data.optString("message"));
                                if (data.optInt("return_code", -1) == 0) {
                                    IdentityManager.getInstance().getUserIdentity().mobilePhoneBound = true;
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(int errorCode, Exception e, BaseResponse response) {
                                ToastUtils.showToastNoRepeat("升级请求失败");
                            }
                        });
            }
        });
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(account);
        box.addView(mobile);
        box.addView(upgrade);
        setContentView(box);
    }
}
