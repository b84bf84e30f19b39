/*
 * Bridges a third-party channel SDK's login and payment results into the CT108 SDK and the game
 * client. onChannelPayed maps the channel's pay result to a client callback code, records an
 * analytics point inside the Tcy app, and posts a pay-result report using the order number and
 * client id stored earlier through the setters. On a successful channel login, onChannelLogined
 * shows a loading dialog, builds a signed OAuth login URL from the channel session and device
 * identifiers, and signs in. The response goes through the static pluginLoginCallback, which hides
 * the dialog and either logs in with the returned name and token or reports failure.
 * Invalid-session responses schedule delayed retries that re-enter onChannelLogined.
 */
package com.ct108.plugin;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ct108.plugin.callback.LoginCallback;
import com.ct108.plugin.common.TcyUserInfo;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.JniHelper;
import com.ct108.sdk.R;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.core.RequestHelper;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.logic.UserInfoVerifyHelper;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.payment.PaymentManager;
import com.ct108.sdk.payment.common.PayUtility;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.util.StringUtil;
import com.ct108.sdk.utils.GameAggregationUtil;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.gamecenter.commonutils.utils.HardwareUtil;
import com.uc108.gamecenter.commonutils.utils.JsonUtil;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.gamecenter.commonutils.utils.StringUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.basicexperience.CommonData;
import com.uc108.mobile.basicexperience.CommonResultMsg;
import com.uc108.mobile.basicexperience.EventType;
import com.uc108.mobile.ctdatacenter.constant.RegisterType;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctstatistics.CtStatistics;
import com.uc108.mobile.mdevicebase.Identification;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TcyPlugin {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    static TcyPlugin tcyPlugin = null;
    /**
     * Shared by showLoading and hideLoading. hideLoading sets it back to null, so the next
     * showLoading inflates a new dialog against whatever the top context is at that time.
     */
    static Dialog loginLoadingDialog;


    /**
     * Synchronized so that concurrent first calls still create only one instance and install the
     * login callback only once.
     */
    public static synchronized TcyPlugin getInstance() {
        if (tcyPlugin == null)
            tcyPlugin = new TcyPlugin();
        return tcyPlugin;
    }

    /**
     * Set by init in the private constructor. Every sign-in response handler in onChannelLogined
     * reports through it.
     */
    static LoginCallback sloginCallback;

    /**
     * Filled by setLastPayOrder and setLastClientID and read by onChannelPayed. If they are not
     * set before the channel pay callback, empty strings are sent to the client and the server.
     */
    String lastPayOrderNo = "";
    String lastClientID = "";
    Hashtable<String, String> params = null;

    /**
     * 渠道支付回调
     */
    public void onChannelPayed(int result, String msg, Hashtable<String, String> params) {
        // The channel may pass null; a fresh table is used so that order_no can still be added and
        // forwarded.
        if (params == null) {
            params = new Hashtable<String, String>();
        }
        // Maps the channel result to the client code: 1 gives 8, 4 gives 12, and any other value
        // gives 9. For example, result 4 is reported to the client as 12.
        int resultCode = 9;
        if (result == 1) {
            resultCode = 8;
        } else if (result == 4) {
            resultCode = 12;
        }
        // Both values are captured before the client callback runs, so the server report uses the
        // values present when this callback started.
        String appClientId = this.lastClientID;
        String orderNo = this.lastPayOrderNo;
        String orderpayProxyName = "";
        // Overwrites any order_no the channel supplied. Hashtable rejects null values, so
        // lastPayOrderNo must not be null here.
        params.put("order_no", this.lastPayOrderNo);
        // 通知客户端
        TcyListenerWrapper.getInstance().onCallback(resultCode, msg, params);
        // proxyName is optional; without it the proxy name stays an empty string.
        if (params.containsKey("proxyName")) {
            orderpayProxyName = params.get("proxyName");
        }
        // The analytics point is sent only inside the Tcy app. It uses code 200 for success and
        // 1000 for both cancel and failure, and the message names the channel from getSdkUsing.
        if (ProfileManager.getInstance().isTcyApp()) {
            int code = 1000;
            String pointMsg = "渠道" + CT108SDKManager.getInstance().getConfigurator().getSdkUsing() + "支付结果：支付失败";
            if (resultCode == 8) {
                code = 200;
                pointMsg = "渠道" + CT108SDKManager.getInstance().getConfigurator().getSdkUsing() + "支付结果：支付成功";
            } else if (resultCode == 12) {
                code = 1000;
                pointMsg = "渠道" + CT108SDKManager.getInstance().getConfigurator().getSdkUsing() + "支付结果：支付取消";
            }
            BasicEventUtil.onPoint(EventType.PAY_THIRD_RESULT, code, pointMsg);
        }
        // The server gets the raw channel result, not the mapped client code, with msg as
        // call_back_data.
        SendPayResultRecord(appClientId, orderNo, orderpayProxyName, result, msg);
    }

    /**
     * 渠道登录回调
     */
    public void onChannelLogined(final int result, String msg, Hashtable<String, String> params) {
        // The raw channel result is kept as extraCode for the DO_CHHANEL_LOGIN point in all three
        // branches.
        final CommonData commonData = new CommonData();
        CommonResultMsg commonResultMsg = new CommonResultMsg();
        commonData.commonResultMsg = commonResultMsg;
        commonData.commonResultMsg.extraCode = result;
        // Result 2 is a cancel and gives client code 3. Any other nonzero result is a failure and
        // gives client code 2. Only 0 goes on to the server sign-in.
        if (result == 2) {
            //登录取消
            commonData.resultCode = 2000;
            commonData.commonResultMsg.extraMsg = "登录取消" + CT108SDKManager.getInstance().getConfigurator().getSdkUsing() + "&" + msg;
            BasicEventUtil.onPoint(EventType.DO_CHHANEL_LOGIN, commonData);
            TcyListenerWrapper.getInstance().onCallback(3, "登录取消", params);
        } else if (result != 0) {
            //登录失败
            commonData.resultCode = 2000;
            commonData.commonResultMsg.extraMsg = "登录失败" + CT108SDKManager.getInstance().getConfigurator().getSdkUsing() + "&" + msg;
            BasicEventUtil.onPoint(EventType.DO_CHHANEL_LOGIN, commonData);
            TcyListenerWrapper.getInstance().onCallback(2, msg, params);
        } else {
            //登录成功
            commonData.resultCode = 200;
            commonData.commonResultMsg.extraMsg = "登录成功" + CT108SDKManager.getInstance().getConfigurator().getSdkUsing() + "&" + msg;
            BasicEventUtil.onPoint(EventType.DO_CHHANEL_LOGIN, commonData);

            // The dialog is hidden by pluginLoginCallback.OnActionResult. On the retry path no
            // callback is made, so the dialog stays up, and the retry's own showLoading reuses the
            // same non-null dialog.
            showLoading();
            final int gameid = CT108SDKManager.getInstance().getPlugin().pluginContext.getGameId();

            String url = getLoginUrl(gameid);
            // signIn takes the relative URL from getLoginUrl. The full address recorded in events
            // is built by prefixing the OAuth host URL.
            IdentityManager.getInstance().signIn(url, new BaseListener.Listener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data, BaseResponse rsp) {
                    try {
                        // The plugin sees the raw response first. Its exceptions are only printed,
                        // so they cannot stop the handling below.
                        getPlugin().onChannelLoginResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // getInt throws when return_code is missing or not numeric. The catch
                        // below then reports a parse failure with result 4.
                        int return_code = data.getInt("return_code");
                        String msg = JsonUtil.getString(data, "message");
                        // For -131 a delayed retry may be scheduled. Returning here skips both the
                        // counter reset and the login callback.
                        if (isInvaildSessionRetry(return_code, RequestHelper.getInstance().getOauthHostUrl() + url)) {
                            return;
                        }

                        // Any response that did not schedule a retry resets the counter, so the
                        // retry limit applies to one unbroken run of invalid-session replies.
                        invaildSessionTimes = 0;

                        CommonData desListneData = new CommonData();
                        desListneData.commonResultMsg = new CommonResultMsg();
                        if (return_code != 0) {
                            desListneData.resultCode = 1000;
                            desListneData.resultMsg = msg;
                            desListneData.commonResultMsg.extraCode = return_code;
                            BasicEventUtil.onPoint(EventType.DO_OAUTH_LOGIN, desListneData);

                            // For -210003 with a non-empty message, the toast is shown now and the
                            // failure callback, including hideLoading, runs 2000 ms later. With an
                            // empty message the code falls through to the immediate failure
                            // callback.
                            if (return_code == LOGIN_FAILED_NEED_TOAST) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToastNoRepeat(msg);
                                    ThreadManager.getInstance().addScheduledTask(new TaskBase() {
                                        @Override
                                        public void run() {
                                            sloginCallback.OnActionResult(1, msg, null);
                                        }
                                    }, 2000);
                                    return;
                                }
                            }
                            // 登录3方帐号失败
                            sloginCallback.OnActionResult(1, msg, null);
                        } else {
                            // 登录3方成功
                            JSONObject userData = JsonUtil.getObject(data, "Data");
                            // A registration event is raised only when both keys are present and
                            // newuser is 1. optInt's -1 default for userid applies only if its
                            // value is not an integer.
                            if (JsonUtil.reallyHas(userData, "newuser") && JsonUtil.reallyHas(userData, "userid")) {
                                int newuser = JsonUtil.optInt(userData, "newuser", 0);
                                if (1 == newuser) {
                                    //渠道登录注册一个新用户
                                    int userid = JsonUtil.optInt(userData, "userid", -1);
                                    UserDataCenter.getInstance().noticeRegisterEvent(RegisterType.CHANNEL, userid);
                                }
                            }

                            // bindexistuser为1表示渠道登录绑定了已有帐号
                            if (JsonUtil.reallyHas(userData, "bindexistuser")) {
                                int bindusertag = JsonUtil.optInt(userData, "bindexistuser", 0);
                                if (bindusertag == 1) {
                                    // Counts a channel login that was bound to an existing
                                    // account, tagged with the channel id.
                                    HashMap<String, String> maps = new HashMap<String, String>();
                                    maps.put("channelID", CT108SDKManager.getInstance().getConfigurator().getSdkUsing());
                                    CtStatistics.customEvent("channel_register_bind_TCYaccount", 0L, maps);
                                }
                            }
                            // The whole Data object becomes a string table, and
                            // pluginLoginCallback reads name and token from it.
                            Hashtable<String, String> hash = JsonUtil.converToHashTable(userData);
                            desListneData.resultCode = 200;
                            desListneData.requestUrl = RequestHelper.getInstance().getOauthHostUrl() + url;
                            desListneData.resultMsg = msg;
                            // extraCode here holds the channel result, which is 0 on this path,
                            // and not return_code.
                            desListneData.commonResultMsg.extraCode = result;
                            BasicEventUtil.onPoint(EventType.DO_OAUTH_LOGIN, desListneData);
                            sloginCallback.OnActionResult(0, msg, hash);
                        }
                    } catch (Exception e) {
                        // Any exception in the block above ends here, including a missing Data
                        // object. The client receives result 4 with the parse-failure string.
                        e.printStackTrace();
                        CommonData desListneData = new CommonData();
                        desListneData.commonResultMsg = new CommonResultMsg();
                        desListneData.requestUrl = RequestHelper.getInstance().getOauthHostUrl() + url;
                        desListneData.resultCode = 2000;
                        desListneData.resultMsg = "数据解析失败";
                        BasicEventUtil.onPoint(EventType.DO_OAUTH_LOGIN, desListneData);
                        sloginCallback.OnActionResult(4, StringUtil.getString(R.string.REQUEST_DATA_PARSE_EXCEPTION), null);
                    }
                }

                @Override
                public void onError(int errno, Exception e, BaseResponse rsp) {
                    // Network or transport errors pass errno straight through as the callback
                    // result, together with the generic request-failed string.
                    CommonData desListneData = new CommonData();
                    desListneData.commonResultMsg = new CommonResultMsg();
                    desListneData.requestUrl = RequestHelper.getInstance().getOauthHostUrl() + url;
                    desListneData.resultCode = 1000;
                    desListneData.commonResultMsg.extraCode = errno;
                    desListneData.commonResultMsg.extraMsg = (e == null) ? "" : e.getMessage();
                    BasicEventUtil.onPoint(EventType.DO_OAUTH_LOGIN, desListneData);
                    sloginCallback.OnActionResult(errno, StringUtil.getString(R.string.REQUEST_FAILED), null);
                }
            });
        }
    }

    /**
     * Server return code that makes isInvaildSessionRetry schedule a delayed sign-in.
     */
    private static final int invaildSessionCode = -131;
    /**
     * Return code for which the server message is toasted before the failure callback.
     */
    private static final int LOGIN_FAILED_NEED_TOAST = -210003;
    /**
     * Static counter shared by all login attempts. It is incremented when a retry is scheduled and
     * reset by any non-retry response.
     */
    private static int invaildSessionTimes = 0;
    /**
     * A retry is scheduled while the counter is 20 or less. Counting from 0, that allows at most
     * 21 consecutive retries, each 5000 ms apart.
     */
    private static final int maxRetryTimes = 20;

    /**
     * sessionid 无效时延迟重新登录
     *
     * @param return_code 登录接口返回码
     * @param url         登录请求地址
     * @return 是否已安排重试
     */
    private static boolean isInvaildSessionRetry(int return_code, String url) {
        boolean retryScheduled = false;
        if (return_code == invaildSessionCode) {
            // The configured value is checked only for zero. A value of 0 turns retries off; any
            // other value allows retries up to maxRetryTimes.
            int times = ChannelConfigHelper.getInstance().getRetryLoginTimes();
            if (times == 0 || invaildSessionTimes > maxRetryTimes) {
                retryScheduled = false;
            } else {
                // A new Timer is made for each retry and cancelled once it fires. After 5000 ms the
                // retry re-enters onChannelLogined as a success with null msg and params, which
                // rebuilds the login URL and signs in again.
                final Timer mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimer.cancel();
                        TcyPlugin.getInstance().onChannelLogined(0, null, null);
                    }
                }, 5000);
                // The count rises when the retry is scheduled, not when it fires.
                invaildSessionTimes++;
                retryScheduled = true;
            }
        } else {
            retryScheduled = false;
        }

        return retryScheduled;

    }

    /**
     * YSDK渠道登录回调
     *
     * @param data 第三方授权信息
     */
    public void onYSDKChannelLogined(HashMap<String, Object> data) {
        // The YSDK path skips the OAuth URL flow and hands the channel's authorization data to
        // UserLoginHelper.
        UserLoginHelper mUserLoginHelper = new UserLoginHelper(CT108SDKManager.getInstance().getTopContext());
        // The listener is registered before thirdLogin starts. Only a completion with result 0
        // fetches third-party bind info; other results are ignored here.
        mUserLoginHelper.setLoginCompleted(new OnLoginCompletedListener() {
            @Override
            public void onLoginCompleted(int result, String msg, HashMap<String, Object> data) {
                if (result == 0) {
                    UserInfoVerifyHelper.getInstance().obtainThirdBindInfo();
                }
            }
        });
        mUserLoginHelper.thirdLogin(0, null, data);
    }

    @Deprecated
    public synchronized TcyUserInfo getUserInfo() {
        TcyUserInfo userInfo = new TcyUserInfo();
        userInfo.setUserId(ProfileManager.getInstance().getUserProfile().getUserId());
        userInfo.setUserName(ProfileManager.getInstance().getUserProfile().getUsername());
        userInfo.setToken(ProfileManager.getInstance().getUserProfile().getToken());
        return userInfo;
    }

    /**
     * 渠道支付结果上报
     */
    private void SendPayResultRecord(String appClientId, String orderNo, String orderpayProxyName, int clientPayStatus, String callBackData) {
        // way_op comes from the channel config's pay proxy name.
        String desOpName = ChannelConfigHelper.getInstance().getPayProxyName();
        Map<String, Object> userPaypsMap = new HashMap<String, Object>();
        HashMap<String, Object> userPaypsRecordMap = new HashMap<String, Object>();
        userPaypsRecordMap.put("way_op", desOpName);
        userPaypsRecordMap.put("input_charset", "UTF-8");
        userPaypsRecordMap.put("app_client_id", appClientId);
        userPaypsRecordMap.put("order_no", orderNo);
        userPaypsRecordMap.put("client_pay_status", clientPayStatus);
        userPaypsRecordMap.put("call_back_data", callBackData);
        // A new nonce is generated for every report.
        String partnerNonceStr = PayUtility.getNonceStr();
        userPaypsRecordMap.put("nonce_str", partnerNonceStr);
        userPaypsRecordMap.putAll(userPaypsMap);

        // Both outcomes are ignored, so a failed report is neither retried nor shown to the
        // client.
        PaymentManager.getInstance().onChannelPayReturn(userPaypsRecordMap, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, BaseResponse rsp) {
            }

            @Override
            public void onError(int errno, Exception e, BaseResponse rsp) {
            }
        });
    }

    private TcyPlugin() {
        init();
    }

    private void init() {
        // The callback keeps the plugin that CT108SDKManager returns at construction time.
        sloginCallback = new pluginLoginCallback(CT108SDKManager.getInstance().getPlugin());
    }

    public static void showLoading() {
        // The dialog is created and shown on the main thread. If creation returns null nothing is
        // shown, and an exception from show is only printed.
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loginLoadingDialog == null) {
                    loginLoadingDialog = createLoadingDialog();
                }
                if (loginLoadingDialog != null) {
                    try {
                        loginLoadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void hideLoading() {
        // The dialog is cancelled on the main thread and the field is cleared. If cancel throws,
        // the field keeps the old dialog.
        TcyPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loginLoadingDialog != null) {
                    try {
                        loginLoadingDialog.cancel();
                        loginLoadingDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static Dialog createLoadingDialog() {

        Dialog mloginLoadingDialog = null;
        try {
            // The style and layout ids are looked up by name at run time. Any failure, such as a
            // missing resource, makes this method return null.
            int styleId = PackageUtilsInCommon.getIdByName(TcyPluginWrapper.getTopContext(), "style", "Ct108DialogTheme");
            View layoutView = LayoutInflater.from(TcyPluginWrapper.getTopContext()).inflate(PackageUtilsInCommon.getIdByName(TcyPluginWrapper.getTopContext(), "layout", "ct108_common_progressbar"), null);
            mloginLoadingDialog = new Dialog(TcyPluginWrapper.getTopContext(), styleId);
            mloginLoadingDialog.setContentView(layoutView);
            // Touches outside the dialog do not close it; other cancel paths, such as the back
            // key, are not changed here.
            mloginLoadingDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mloginLoadingDialog;

    }


    public PluginProtocol getPlugin() {
        return CT108SDKManager.getInstance().getPlugin();
    }


    /**
     * Maps the server sign-in outcome: 4 and every other nonzero result give client code 2, while
     * 0 logs in with the returned account.
     */
    private static class pluginLoginCallback implements LoginCallback {
        PluginProtocol plugin;

        public pluginLoginCallback(PluginProtocol plugin) {
            this.plugin = plugin;
        }

        @Override
        public void OnActionResult(int result, String msg, Hashtable<String, String> params) {

            if (msg != null)
                Log.d("Ct108SDKLOGIN", "result:" + result + "\t msg:" + msg);

            // Runs before the branches, so the loading dialog is dismissed for every result.
            hideLoading();

            if (result == 4) {
                TcyListenerWrapper.getInstance().onCallback(2, msg, params);
            } else if (result == 0) {
                // 用返回的帐号信息登录
                try {
                    // params must hold name and token. If params is null, the exception is only
                    // printed and this method sends no client callback.
                    BasicEventUtil.onPoint(EventType.DO_TCY_LOGIN);
                    Ct108UserSdk.LoginByUserinfo(params.get("name"),
                            params.get("token"), EventType.DO_TCY_LOGIN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                TcyListenerWrapper.getInstance().onCallback(2, msg, params);
            }
        }
    }

    private String getLoginUrl(int gameid) {

        // The session id, app id and group id are signed below while still unencoded. Encoding
        // happens only after makeSign.
        String code = CT108SDKManager.getInstance().getPlugin().getSessionID();
        int dg = CT108SDKManager.getInstance().getAppInfo().getGroupId();
        // A group id of 0 is replaced by 6, and osname below gets the same treatment.
        if (dg == 0) {
            dg = 6;
        }
        String appid = CT108SDKManager.getInstance().getAppInfo().getGameAppID();
        String uin = CT108SDKManager.getInstance().getPlugin().getUserId();
        // Concatenating with an empty string turns a null user name into the text "null".
        String name = "" + CT108SDKManager.getInstance().getPlugin().getUserName();
        String sign = makeSign(code, appid, dg);
        Map<String, Object> extInfo = CT108SDKManager.getInstance().getAppInfo().getExtInfoWithoutClientFields();
        String statextinfo = JsonUtil.mapToJson(extInfo).toString();
        int osname = CT108SDKManager.getInstance().getAppInfo().getOsName();
        if (osname == 0) {
            osname = 6;
        }

        // Each device identifier becomes an empty string when null, so hardinfo always has five
        // comma-separated fields. For example, a missing IMSI gives mac,aid,dev,,sim.
        Identification m_Identification = new Identification(TcyPluginWrapper.getTopContext());
        String macAddress = m_Identification.getMacAddess() == null
                ? ""
                : m_Identification.getMacAddess();

        String androidId = m_Identification.getAndroidId() == null ? "" : m_Identification
                .getAndroidId();

        String devId = m_Identification.getDeviceId() == null ? "" : m_Identification
                .getDeviceId();

        String imsi = m_Identification.getImsi() == null ? "" : m_Identification.getImsi();
        String simSerialNumber = m_Identification.getSimSerialNumber() == null
                ? ""
                : m_Identification.getSimSerialNumber();

        String hardinfo = macAddress + "," + androidId +
                "," + devId + "," + imsi + "," + simSerialNumber;

        // encodeParam returns null unchanged. That is why uin and name are null-checked in the
        // format call; a null code, appid or sign would print as "null".
        code = encodeParam(code);
        appid = encodeParam(appid);
        uin = encodeParam(uin);
        sign = encodeParam(sign);
        name = encodeParam(name);
        hardinfo = encodeParam(hardinfo);
        statextinfo = encodeParam(statextinfo);

        int packageType = 0;
        // 开启游戏聚合时包类型为1，普通项目为0
        if (GameAggregationUtil.isOpenGameAggregation()) {
            packageType = 1;
        }


        //用户登录绑定信息
        UserInfo lastUserInfo = Ct108UserUtils.getLastUserInfo();
        // Without a previous user, Password is an empty string and UserID is 0.
        JSONObject verifyDataJson = new JSONObject();
        try {
            verifyDataJson.put("UserIP", HardwareUtil.getIPAddress(CT108SDKManager.getInstance().getTopContext()));
            verifyDataJson.put("Password", lastUserInfo == null ? "" : StringUtil.encodeString(lastUserInfo.getPassword()));
            verifyDataJson.put("UserID", lastUserInfo == null ? 0 : lastUserInfo.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String verifydata = verifyDataJson.toString();
        verifydata = encodeParam(verifydata);

        // Parameter order and the fixed bindway=1 follow the query-string layout; %d values are
        // formatted with the default locale.
        String str = String.format(Locale.getDefault(), "code=%s&dg=%d&appid=%s&uin=%s&sign=%s&name=%s&osname=%d&hardinfo=%s&statextinfo=%s&packagetype=%d&verifydata=%s&bindway=1",
                code, dg, appid, (uin == null) ? "" : uin, sign,
                (name == null) ? "" : name, osname, hardinfo, statextinfo, packageType, verifydata);

        // The configured user params and the plugin's extra URL are appended exactly as given,
        // right after bindway=1, so they must supply their own leading & and their own encoding.
        String ps = ChannelConfigHelper.getInstance().getUserParams();
        if (ps != null && !TextUtils.isEmpty(ps))
            str += ps;


        if (getPlugin().getLoginExtraUrl() != null
                && !TextUtils.isEmpty(getPlugin().getLoginExtraUrl())) {

            String extraStr = getPlugin().getLoginExtraUrl();
            str = str + extraStr;

        }

        // The result is relative, in the form proxy.aspx?code=..., and the caller adds the OAuth
        // host.
        str = ChannelConfigHelper.getInstance().getLoginProxyName() + ".aspx?" + str;
        return str;
    }

    /**
     * URL-encodes non-null input. If encoding throws, the original string is returned unencoded.
     */
    private String encodeParam(String str) {
        try {
            if (str != null) {
                str = StringUtils.UrlEncode(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private String makeSign(String code, String appid, int dg) {
        // The signature comes from the native helper over the unencoded session id, app id and
        // group id.
        return JniHelper.GetLoginSign(code, appid, dg);
    }

    /**
     * Must be called before the channel pay result arrives, because the value becomes order_no in
     * both the client callback and the server report.
     */
    public void setLastPayOrder(String orderno) {
        this.lastPayOrderNo = orderno;
    }

    /**
     * Becomes app_client_id in the pay-result report sent by onChannelPayed.
     */
    public void setLastClientID(String id) {
        this.lastClientID = id;
    }

    public String getLastClientID() {
        return this.lastClientID;
    }

    public Hashtable<String, String> getParams() {
        return this.params;
    }

}
