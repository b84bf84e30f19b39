/*
 * Builds request URLs from the channel config's "server" value and hands requests to
 * RequestManager. get puts its parameters into the query string, while post passes them to the
 * request separately and leaves the URL bare. Both wrap the caller's listener in a BaseListener
 * whose parseContent turns the response text into a JSONObject, so callers receive parsed JSON.
 */
package com.uc108.mobile.api.apimanager;

import android.net.Uri;

import com.ct108.sdk.core.ChannelConfigHelper;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * The hall's server: the address is the settings file's "server"; each call sends one request
 * through RequestManager and hands the JSON answer to the listener on the main thread.
 */
public final class HallServer {

    /** A listener for a request whose failure needs no handling. */
    public abstract static class Answer implements BaseListener.Listener<JSONObject> {
        /**
         * Failures are dropped, so subclasses write only onSuccess.
         */
        @Override
        public void onError(int errorCode, Exception e, BaseResponse response) {
        }
    }

    /** The parameters that name the signed-in user. */
    public static Map<String, String> user() {
        // A new one-entry immutable map on each call; a caller that needs more parameters must
        // copy it first.
        return Collections.singletonMap("userId", String.valueOf(UserDataCenter.getInstance().getUserID()));
    }

    public static String url(String path) {
        try {
            // The path is appended as given, so it must start with a slash; a config without
            // "server" yields an empty URL.
            return ChannelConfigHelper.channel().getString("server") + path;
        } catch (JSONException e) {
            return "";
        }
    }

    public static String url(String path, Map<String, String> params) {
        // appendQueryParameter percent-encodes each key and value; a null map leaves the URL
        // unchanged.
        Uri.Builder builder = Uri.parse(url(path)).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    public static void get(String path, Map<String, String> params, String tag, BaseListener.Listener<JSONObject> listener) {
        send(new BaseRequest<Object, JSONObject>(url(path, params), "GET", null, json(listener)), tag);
    }

    public static void post(String path, Map<String, String> params, String tag, BaseListener.Listener<JSONObject> listener) {
        send(new BaseRequest<Object, JSONObject>(url(path), "POST", params, json(listener)), tag);
    }

    public static <T> void send(BaseRequest<?, T> request, String tag) {
        request.tag = tag;
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    private static BaseListener<JSONObject> json(BaseListener.Listener<JSONObject> listener) {
        return new BaseListener<JSONObject>(listener) {
            @Override
            public JSONObject parseContent(String content) throws Exception {
                // Text that is not a JSON object throws here; how that failure reaches the
                // listener depends on BaseListener.
                return new JSONObject(content);
            }
        };
    }
}
