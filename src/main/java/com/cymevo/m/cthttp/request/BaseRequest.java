package com.cymevo.m.cthttp.request;

import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.ThreadManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request for {@link RequestManager}: where it goes, what it sends and who hears the
 * answer. RequestData is the body of a POST: a Map is sent form-encoded, anything else as text.
 * Answers reach the listener on the main thread.
 */
public class BaseRequest<RequestData, ResponseData> {
    /** Requests with a tag can be cancelled together by {@link RequestManager#cancelAll}. */
    public String tag;
    /**
     * volatile so a cancel set on one thread is seen by the thread running the request.
     */
    public volatile boolean isCancelled;

    private String requestUrl;
    private final String requestMethod;
    private final RequestData requestData;
    private final BaseListener<ResponseData> baseListener;
    private String host;
    private Map<String, String> headersMap;
    private String contentType = "application/x-www-form-urlencoded";
    /**
     * Used both to URL-encode form pairs and to turn the body into bytes.
     */
    private String contentEncoding = "UTF-8";
    /**
     * Applies unless setTimeoutMiles changes it.
     */
    private int timeoutMiles = 15000;
    private int priority;
    /**
     * Cleared by isNeedTryAgain, so one set allows one extra send.
     */
    private boolean needTryAgain;

    public BaseRequest(String requestUrl, String requestMethod, RequestData requestData,
                       BaseListener<ResponseData> baseListener) {
        this.requestUrl = requestUrl;
        this.requestMethod = requestMethod;
        this.requestData = requestData;
        this.baseListener = baseListener;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public BaseListener<ResponseData> getBaseListener() {
        return baseListener;
    }

    /** The Host header to send when the URL names an IP; empty for none. */
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Map<String, String> getHeadersMap() {
        return headersMap;
    }

    /** Adds headers to the request's own. */
    public void setRequestHeaders(Map<String, String> headers) {
        // Made only on the first call, so getHeadersMap stays null until headers are added.
        if (headersMap == null) {
            headersMap = new HashMap<String, String>();
        }
        // A header already present is overwritten by a new value with the same name.
        headersMap.putAll(headers);
    }

    /** The cookies the last answers set, sent back with this request. */
    public List<String> getCookiesList() {
        // Shared through RequestManager, so every request sends the same cookies.
        return RequestManager.getInstance().getCookies();
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public int getTimeoutMiles() {
        return timeoutMiles;
    }

    public void setTimeoutMiles(int timeoutMiles) {
        this.timeoutMiles = timeoutMiles;
    }

    /** 3 lets an async request use RequestManager's own threads when the shared pool is full. */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** A request that asks for it is sent once more after a non-200 answer. */
    public boolean isNeedTryAgain() {
        // Reading clears the flag: a second call returns false until setNeedTryAgain(true) is
        // called again.
        boolean tryAgain = needTryAgain;
        needTryAgain = false;
        return tryAgain;
    }

    public void setNeedTryAgain(boolean needTryAgain) {
        this.needTryAgain = needTryAgain;
    }

    public byte[] getBytesFromRequestData() throws UnsupportedEncodingException {
        // No data, as for a GET, means no body.
        if (requestData == null) {
            return null;
        }
        // A Map becomes "k=v&k=v" in its iteration order: {"a":"x y","b":"1&2"} gives
        // "a=x+y&b=1%262". Use a LinkedHashMap to fix the order.
        if (requestData instanceof Map) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) requestData).entrySet()) {
                // '&' goes only between pairs, never before the first.
                if (form.length() > 0) {
                    form.append('&');
                }
                // String.valueOf sends a null key or value as the text "null".
                form.append(URLEncoder.encode(String.valueOf(entry.getKey()), contentEncoding)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), contentEncoding));
            }
            return form.toString().getBytes(contentEncoding);
        }
        // Any other type is sent as its toString() text.
        return String.valueOf(requestData).getBytes(contentEncoding);
    }

    public void requestStart() {
        android.util.Log.d("cthttp", requestMethod + " " + requestUrl);
    }

    public void onSuccess(final ResponseData data, final BaseResponse response) {
        // Posting moves the callback to the main thread, after the caller returns.
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // Without a listener the answer is dropped without notice.
                if (baseListener != null && baseListener.getListener() != null) {
                    baseListener.getListener().onSuccess(data, response);
                }
            }
        });
    }

    public void onError(final int errorCode, final Exception e, final BaseResponse response) {
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (baseListener != null && baseListener.getListener() != null) {
                    baseListener.getListener().onError(errorCode, e, response);
                }
            }
        });
    }
}
