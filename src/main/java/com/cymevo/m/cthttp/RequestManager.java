/*
 * Sends HTTP and HTTPS requests described by BaseRequest objects, either on the calling thread or
 * as background tasks whose results come back through the request's onSuccess and onError
 * callbacks. Asynchronous sends add a CUID entry to the GsClientData header, record tagged
 * requests in a shared set so cancelAll can flag them, and then queue the task on either the
 * ThreadManager or a private three-thread pool. Both paths run doRequest, which checks the
 * request, rewrites its domain through DomainManager, opens the connection, writes any POST body
 * and turns the reply or failure into a SyncResponse with a numeric status. Cookies from
 * asynchronous replies are kept in a volatile field that getCookies returns.
 */
package com.cymevo.m.cthttp;

import android.text.TextUtils;
import android.util.Log;

import com.cymevo.m.cthttp.domain.DomainManager;
import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.cthttp.response.SyncResponse;
import com.cymevo.m.ctthread.TaskBase;
import com.cymevo.m.ctthread.ThreadManager;
import com.uc108.mobileccsdk.CCSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager<ResponseData> {

    /**
     * Created eagerly as one shared instance of the raw type, so a single manager serves requests
     * of every response data type.
     */
    private static RequestManager instance = new RequestManager();

    private RequestManager() {

    }

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Holds only requests with a non-empty tag, from enqueue until their callback runs or they are
     * found cancelled; every access locks on the set itself because worker threads and cancelAll
     * touch it concurrently.
     */
    private final Set<BaseRequest> currentTaggedRequestSet = new HashSet<BaseRequest>();

    /**
     * Created lazily by addTaskToHttpThreadPool and not shut down anywhere in this class.
     */
    private ThreadPoolExecutor httpThreadPool;
    private static final int MAX_HTTP_THREAD_COUNT = 3;

    /**
     * The returned verifier ignores the hostname the connection passes in and checks the
     * certificate against expectedHost instead, so a URL that addresses a server by IP is verified
     * against the domain named in the request's Host value.
     */
    private static HostnameVerifier createHostnameVerifier(final String expectedHost) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(expectedHost, sslSession);
            }
        };
    }

    /**
     * Holds the last non-empty cookie list seen on an asynchronous reply; it is volatile because
     * worker threads write it and callers read it through getCookies.
     */
    private volatile List<String> cookies;
    /**
     * Caller-supplied headers, handed to each request in sendAsyncRequest and again in doRequest.
     */
    private Map<String, String> mHeaderMap;

    public void setHeaderMap(Map<String, String> header) {
        mHeaderMap = header;
    }

    /**
     * Runs on the calling thread with no CUID header, no entry in the tagged set and no cookie
     * capture; a null request yields status -1001 rather than an exception.
     */
    public SyncResponse sendSyncRequest(final BaseRequest<?, ResponseData> baseRequest) {
        return doRequest(true, baseRequest);
    }

    public void sendAsyncRequest(final BaseRequest<?, ResponseData> baseRequest) {
        if (baseRequest == null) {
            Log.w("cthttp", "sendAsyncRequest, baseRequest == null");
            return;
        }

        if (mHeaderMap != null && !mHeaderMap.isEmpty()) {
            baseRequest.setRequestHeaders(mHeaderMap);
        }

        // 在GsClientData头中附加CUID
        Map<String, String> headMap = baseRequest.getHeadersMap();
        if (headMap != null) {
            JSONObject jsonObject = null;
            // An existing GsClientData value is parsed as JSON so CUID is added next to its other
            // keys; if it fails to parse, the value is replaced by a new object holding only CUID.
            if (headMap.containsKey("GsClientData")) {
                try {
                    jsonObject = new JSONObject(headMap.get("GsClientData"));
                } catch (JSONException e) {
                }
            }
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }

            try {
                jsonObject.put("CUID", CCSDK.getInstance().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Written back into the map returned by getHeadersMap; this branch makes no
            // setRequestHeaders call.
            headMap.put("GsClientData", jsonObject.toString());
        } else {
            // When the request has no header map yet, a new one holding only GsClientData is built
            // and handed to the request.
            headMap = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("CUID", CCSDK.getInstance().getCuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            headMap.put("GsClientData", jsonObject.toString());
            baseRequest.setRequestHeaders(headMap);
        }

        // Registered before the task is queued, so cancelAll can flag the request even while it is
        // still waiting to run.
        addRequestToTaggedRequestSet(baseRequest);

        TaskBase requestTask = createRequestTask(baseRequest);
        // Priority-3 requests go to the private pool only when ThreadManager reports its fixed
        // pool threads as all activated; every other request goes to ThreadManager.
        if (baseRequest.getPriority() == 3
                && ThreadManager.getInstance().isFixedPoolThreadAllActivated()) {
            addTaskToHttpThreadPool(requestTask);
        } else {
            ThreadManager.getInstance().addTask(requestTask);
        }
    }

    /**
     * Only sets a flag: the task checks it before sending and after the reply, then drops the
     * request with neither callback, so a call already on the network still completes. Untagged
     * requests are never in the set and cannot be cancelled this way.
     */
    public void cancelAll(String tag) {
        synchronized (currentTaggedRequestSet) {
            for (BaseRequest baseRequest : currentTaggedRequestSet) {
                if (baseRequest.tag.equals(tag)) {
                    baseRequest.isCancelled = true;
                }
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create one pool; core and maximum size are both 3
     * with an unbounded queue, so extra tasks wait rather than being rejected.
     */
    private synchronized void addTaskToHttpThreadPool(Runnable runnable) {
        if (httpThreadPool == null) {
            httpThreadPool = new ThreadPoolExecutor(MAX_HTTP_THREAD_COUNT, MAX_HTTP_THREAD_COUNT,
                    0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
        httpThreadPool.execute(runnable);
    }

    private TaskBase createRequestTask(final BaseRequest<?, ResponseData> baseRequest) {
        return new TaskBase() {

            @Override
            public void run() {
                if (baseRequest == null) {

                } else {
                    // The first check skips all network work for a request flagged while it was
                    // queued.
                    if (removeCancelledRequest(baseRequest)) {
                        Log.i("cthttp", "cancelled a request before request");
                    } else {
                        SyncResponse<ResponseData> syncResponse = doRequest(false, baseRequest);
                        //请求返回，设置cookie，重复利用
                        setCookies(syncResponse);
                        // The second check catches cancelAll calls made while the request was in
                        // flight; the reply is then discarded.
                        if (removeCancelledRequest(baseRequest)) {
                            Log.i("cthttp", "cancelled a request after request");
                        } else {
                            int statusCode = syncResponse.getStatusCode();
                            // Status 0 is the only success code doRequest produces; every other
                            // value goes to onError together with the exception and raw response
                            // when present.
                            if (statusCode == 0) {
                                baseRequest.onSuccess(syncResponse.getResponseData(), syncResponse.getBaseResponse());
                            } else {
                                baseRequest.onError(statusCode, syncResponse.getException(), syncResponse.getBaseResponse());
                            }
                            // Removing after the callback clears the set entry; for untagged
                            // requests nothing is found and nothing is logged.
                            removeRequest(baseRequest);
                        }
                    }
                }
            }
        };
    }

    // 获取SSLSocketFactory
    private SSLSocketFactory getSSLSocketFactory() {
        // 获取SSLContext，使用系统默认的证书校验
        SSLContext context = null;
        try {
            // Passing null key and trust managers makes init use the platform defaults, so server
            // certificates are checked against the system trust store.
            context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // 获取SSLSocketFactory对象
        return context.getSocketFactory();
    }

    /**
     * Returns -1001 without touching the network for a null request, an async call with no
     * listener, an empty URL, or a method other than GET or POST. Otherwise the result is 0 with
     * parsed data, -1004 when parsing throws, -1002 for a non-200 reply with no retry, -1005 on
     * timeouts and -1003 for other failures.
     */
    private SyncResponse doRequest(boolean isSyncCall, BaseRequest<?, ResponseData> baseRequest) {
        SyncResponse<ResponseData> syncResponse = null;
        if (baseRequest == null) {
            Log.w("cthttp", "baseRequest == null");
            syncResponse = new SyncResponse(-1001, null, null, null);
        } else if (!isSyncCall && baseRequest.getBaseListener() == null) { //同步请求的listener可以为空
            Log.w("cthttp", "baseRequest.getBaseListener() == null");
            syncResponse = new SyncResponse(-1001, null, null, null);
        } else if (TextUtils.isEmpty(baseRequest.getRequestUrl())) {
            syncResponse = new SyncResponse(-1001, null, null, null);
        } else if (!baseRequest.getRequestMethod().equals("GET")
                && !baseRequest.getRequestMethod().equals("POST")) {
            syncResponse = new SyncResponse(-1001, null, null, null);
        } else {
            // 给业务一个自定义头的扩展机会
            if (mHeaderMap != null) {
                baseRequest.setRequestHeaders(mHeaderMap);
            }

            // Must run before the URL is read below, since it may replace the host part of the
            // request URL and clear the Host value.
            changeDomain(baseRequest);
            baseRequest.requestStart();

            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                URL url = new URL(baseRequest.getRequestUrl());
                // Chosen by the URL prefix, so every URL starting with https gets the
                // default-trust socket factory and the fixed-host verifier.
                if(baseRequest.getRequestUrl().startsWith("https")){
                    connection = (HttpsURLConnection) url.openConnection();
                    SSLSocketFactory sslSocketFactory = getSSLSocketFactory();
                    ((HttpsURLConnection)connection).setSSLSocketFactory(sslSocketFactory);
                    String expectedHost = TextUtils.isEmpty(baseRequest.getHost()) ? url.getHost() : baseRequest.getHost();
                    ((HttpsURLConnection)connection).setHostnameVerifier(createHostnameVerifier(expectedHost));
                } else{
                    connection = (HttpURLConnection) url.openConnection();
                }
                connection.setRequestProperty("Content-Type", baseRequest.getContentType());
                connection.setRequestProperty("Content-Encoding", baseRequest.getContentEncoding());
                // Asks the server to close after one exchange, which matches the disconnect in the
                // finally block.
                connection.setRequestProperty("Connection", "Close");
                if (!TextUtils.isEmpty(baseRequest.getHost())) {
                    connection.setRequestProperty("Host", baseRequest.getHost());
                }
                // Request headers are set after the fixed ones, so a same-named entry such as
                // Content-Type overrides the values set above.
                if (baseRequest.getHeadersMap() != null) {
                    for (Map.Entry<String, String> header : baseRequest.getHeadersMap().entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                List<String> cookies = baseRequest.getCookiesList();
                if (cookies != null) {
                    // addRequestProperty keeps each cookie as a separate Cookie value instead of
                    // replacing the previous one.
                    for (String cookie : cookies) {
                        connection.addRequestProperty("Cookie", cookie);
                    }
                }
                connection.setRequestMethod(baseRequest.getRequestMethod());
                // The same value bounds both the connect and each read.
                connection.setConnectTimeout(baseRequest.getTimeoutMiles());
                connection.setReadTimeout(baseRequest.getTimeoutMiles());
                if (baseRequest.getRequestMethod().equals("POST")) {
                    connection.setUseCaches(false);
                    byte[] requestData = baseRequest.getBytesFromRequestData();
                    // A POST whose body data is null is sent without enabling output.
                    if (requestData != null) {
                        connection.setDoOutput(true);
                        outputStream = connection.getOutputStream();
                        outputStream.write(requestData);
                        outputStream.flush();
                    }
                }
                int statusCode = connection.getResponseCode();
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setHttpStatusCode(statusCode);
                baseResponse.setHttpHeaders(connection.getHeaderFields());
                // Only 200 is read as a body; any other code, 204 included, takes the retry or
                // -1002 branch.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;

                    // readLine drops line breaks, so a body of a, newline, b is stored as ab; the
                    // reader uses the platform default charset.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    String content = stringBuilder.toString();
                    baseResponse.setResponseContent(content);

                    ResponseData responseData = null;
                    try {
                        // Synchronous calls may have no listener, which leaves the data null while
                        // still reporting status 0.
                        if (baseRequest.getBaseListener() != null) {
                            responseData = baseRequest.getBaseListener().parseContent(baseResponse.getResponseContent());
                        }
                        syncResponse = new SyncResponse<ResponseData>(0, null, responseData, baseResponse);
                    } catch (Exception e) {
                        e.printStackTrace();
                        syncResponse = new SyncResponse<ResponseData>(-1004, e, null, baseResponse);
                    }

                } else {
                    // A retry reruns the whole of doRequest, so headers are applied again and
                    // changeDomain runs again on the already rewritten URL.
                    if (baseRequest.isNeedTryAgain()) {
                        syncResponse = doRequest(isSyncCall, baseRequest);
                    } else {
                        syncResponse = new SyncResponse(-1002, null, null, baseResponse);
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                syncResponse = new SyncResponse(-1003, e, null, null);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // Both timeout exceptions are IOException subclasses, so these catches must stay
                // ahead of the IOException catch to yield -1005 instead of -1003.
                syncResponse = new SyncResponse(-1005, e, null, null);
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                syncResponse = new SyncResponse(-1005, e, null, null);
            } catch (IOException e) {
                e.printStackTrace();
                syncResponse = new SyncResponse(-1003, e, null, null);
            } catch (SecurityException e) {
                e.printStackTrace();
                syncResponse = new SyncResponse(-1003, e, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                syncResponse = new SyncResponse(-1003, e, null, null);
            } finally {
                // The connection is disconnected before its streams are closed, and each close
                // failure is only logged.
                if (connection != null) {
                    connection.disconnect();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return syncResponse;
    }

    private void changeDomain(BaseRequest<?, ResponseData> baseRequest) {
        String requestUrl = baseRequest.getRequestUrl();
        String originalHost = baseRequest.getHost();
        try {
            URL oldUrl = new URL(requestUrl);
            String urlHost = oldUrl.getHost();//获取原始URL的host
            //判断是否是IP
            boolean isIp = isIp(urlHost);
            if (isIp) {
                //找到正确的域名
                String correctDomain = DomainManager.getInstance().getRealUrl(originalHost);
                if (!TextUtils.isEmpty(correctDomain)) {//如果域名不为空，则替换
                    // String.replace swaps every occurrence of the host text in the URL, including
                    // any in the path or query.
                    requestUrl = requestUrl.replace(urlHost, correctDomain);
                    baseRequest.setHost("");
                }
            } else {
                //找到正确的域名
                String correctDomain = DomainManager.getInstance().getRealUrl(urlHost);
                if (!TextUtils.isEmpty(correctDomain)) {//如果域名不为空，则替换
                    requestUrl = requestUrl.replace(urlHost, correctDomain);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a parse failure the unchanged URL is written back.
        baseRequest.setRequestUrl(requestUrl);
    }

    /**
     * IP地址的判断
     */
    public static boolean isIp(String addr) {
        // A null address counts as not an IP.
        if (addr == null) {
            return false;
        }

        String rexp = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        boolean ipAddress = addr.matches(rexp);
        if (ipAddress) {
            String[] ips = addr.split("\\.");
            if (Integer.parseInt(ips[0]) <= 255)
                if (Integer.parseInt(ips[1]) <= 255)
                    if (Integer.parseInt(ips[2]) <= 255)
                        if (Integer.parseInt(ips[3]) <= 255)
                            return true;
                        else
                            return false;
                    else
                        return false;
                else
                    return false;
            else
                return false;
        } else
            return false;
    }

    private boolean addRequestToTaggedRequestSet(BaseRequest baseRequest) {
        boolean isSuccess = false;
        // Untagged requests are not stored, and false is returned without a warning.
        if (TextUtils.isEmpty(baseRequest.tag)) {

        } else {
            synchronized (currentTaggedRequestSet) {
                // add returns false when an equal request is already present, and that case is
                // logged.
                isSuccess = currentTaggedRequestSet.add(baseRequest);
            }
            if (!isSuccess) {
                Log.w("cthttp", "add request to set failed");
            }
        }
        return isSuccess;
    }

    /**
     * True only when the request is tagged, flagged cancelled and actually removed from the set.
     */
    private boolean removeCancelledRequest(BaseRequest baseRequest) {
        if (baseRequest != null) {
            if (!TextUtils.isEmpty(baseRequest.tag)) {
                if (baseRequest.isCancelled) {
                    return removeRequest(baseRequest);
                }
            }
        }
        return false;
    }

    private boolean removeRequest(BaseRequest baseRequest) {
        boolean isRemoved = false;
        synchronized (currentTaggedRequestSet) {
            isRemoved = currentTaggedRequestSet.remove(baseRequest);
        }
        // Missing entries are expected for untagged requests, so the warning is limited to tagged
        // ones.
        if (!isRemoved) {
            if (!TextUtils.isEmpty(baseRequest.tag)) {
                Log.w("cthttp", "remove request from set failed, may cause a memory leak");
            }
        }
        return isRemoved;
    }

    /**
     * Keeps the previous list when a reply has no cookies, so an empty reply never clears stored
     * cookies; across threads the last writer wins.
     */
    public void setCookies(SyncResponse<ResponseData> syncResponsel) {
        BaseResponse baseResponse = syncResponsel.getBaseResponse();
        if (baseResponse != null) {
            List<String> cookies = baseResponse.getCookiesList();
            if (cookies != null && !cookies.isEmpty()) {
                this.cookies = cookies;
            }
        }
    }

    /**
     * Returns null until some asynchronous reply has carried cookies; doRequest sends the
     * request's own cookie list, not this one.
     */
    public List<String> getCookies() {
        return this.cookies;
    }
}
