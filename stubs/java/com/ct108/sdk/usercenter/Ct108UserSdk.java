/*
 * Stand-in for the account SDK's user centre: the sign-in by name and token at the stand-in server
 * (the client hears 1 signed in, 2 failed, 3 cancelled) and its account screens as plain dialogs
 * on the top activity.
 */
package com.ct108.sdk.usercenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.profile.ProfileManager;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Ct108UserSdk {

    public static void LoginByUserinfo(String name, String token, String from) {
        Log.i("Ct108UserSdk", "sign-in from " + from);
        IdentityManager.getInstance().login(name, token, new OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted(int result, String msg, HashMap<String, Object> data) {
                Hashtable<String, String> params = new Hashtable<String, String>();
                if (data != null) {
                    for (Map.Entry<String, Object> e : data.entrySet()) {
                        params.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
                TcyListenerWrapper.getInstance().onCallback(result == 0 ? 1 : 2, msg, params);
            }
        });
    }

    /** Signs the last user in again, or asks for an account when there is none. */
    public static void AutoLogin() {
        UserInfo last = Ct108UserUtils.getLastUserInfo();
        if (last == null) {
            ShowLoginDialog();
        } else {
            LoginByUserinfo(last.getName(), last.getPassword(), "AutoLogin");
        }
    }

    public static void ShowLoginDialog() {
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = TcyPluginWrapper.getTopContext();
                final EditText name = new EditText(context);
                final EditText token = new EditText(context);
                name.setHint("帐号");
                token.setHint("令牌");
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                box.addView(name);
                box.addView(token);
                new AlertDialog.Builder(context).setTitle("登录").setView(box)
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginByUserinfo(name.getText().toString(), token.getText().toString(), "ShowLoginDialog");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TcyListenerWrapper.getInstance().onCallback(3, "登录取消", null);
                            }
                        }).show();
            }
        });
    }

    public static void ShowUserCenter() {
        show("用户中心");
    }

    public static void ShowModifyNameDialog() {
        show("修改用户名");
    }

    public static void ShowModifyPasswordDialog() {
        show("修改密码");
    }

    public static void ShowBindUnbindPhoneDialog() {
        show("绑定手机");
    }

    public static void ShowUnbindPhoneDialog() {
        show("解绑手机");
    }

    public static void ShowModifySexDialog() {
        show("修改性别");
    }

    public static void ShowOpenMobileLoginDialog() {
        show("开启手机登录");
    }

    public static void ShowModifyMobileLoginDialog() {
        show("修改登录手机");
    }

    public static void ShowVerifyHadBindDialog() {
        show("验证已绑定帐号");
    }

    private static void show(final String title) {
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(TcyPluginWrapper.getTopContext()).setTitle(title)
                        .setMessage("帐号：" + ProfileManager.getInstance().getUserProfile().getUsername()
                                + "（" + ProfileManager.getInstance().getUserProfile().getUserId() + "）")
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
