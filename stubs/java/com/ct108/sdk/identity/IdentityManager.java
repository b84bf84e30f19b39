/*
 * Stand-in for the account SDK's identity service: signs in at the stand-in server (the channel
 * sign-in, and the sign-in by name and token) and holds whether a user is signed in.
 */
package com.ct108.sdk.identity;

import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.core.RequestHelper;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commonutils.utils.StringUtils;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IdentityManager {
    private static final IdentityManager instance = new IdentityManager();
    private final UserIdentity userIdentity = new UserIdentity();

    public static IdentityManager getInstance() {
        return instance;
    }

    public UserIdentity getUserIdentity() {
        return userIdentity;
    }

    /** The channel sign-in; url is relative to the OAuth host. */
    public void signIn(String url, BaseListener.Listener<JSONObject> listener) {
        send(RequestHelper.getInstance().getOauthHostUrl() + url, null, listener);
    }

    /** Signs in by name and token; on success that user becomes the signed-in one. */
    public void login(final String name, final String token, final OnLoginCompletedListener listener) {
        String url = ChannelConfigHelper.channel().optString("server") + "/user/login?name="
                + StringUtils.UrlEncode(String.valueOf(name)) + "&token=" + StringUtils.UrlEncode(String.valueOf(token));
        send(url, null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                JSONObject user = data.optJSONObject("Data");
                int code = data.optInt("return_code", -1);
                if (code != 0 || user == null) {
                    listener.onLoginCompleted(code == 0 ? -1 : code, data.optString("message"), null);
                    return;
                }
                int userId = user.optInt("userid");
                ProfileManager.getInstance().setUserProfile(new UserProfile(userId, name, user.optString("nickname"), token));
                userIdentity.logined = true;
                userIdentity.mobilePhoneBound = user.optBoolean("mobilebound");
                Ct108UserUtils.saveLastUserInfo(new UserInfo(userId, name, token));
                UserDataCenter.getInstance().setUser(userId, name, new UserDataCenter.UserArea(user.optString("province")));
                HashMap<String, Object> info = new HashMap<String, Object>();
                info.put("userid", userId);
                info.put("name", name);
                listener.onLoginCompleted(0, data.optString("message"), info);
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                listener.onLoginCompleted(errorCode, "登录请求失败", null);
            }
        });
    }

    /** A GET, or a form POST when form is given; the answer is parsed as JSON. */
    public static void send(String url, Map<String, Object> form, BaseListener.Listener<JSONObject> listener) {
        RequestManager.getInstance().sendAsyncRequest(new BaseRequest<Map<String, Object>, JSONObject>(url,
                form == null ? "GET" : "POST", form, new BaseListener<JSONObject>(listener) {
            @Override
            public JSONObject parseContent(String content) throws Exception {
                return new JSONObject(content);
            }
        }));
    }
}
