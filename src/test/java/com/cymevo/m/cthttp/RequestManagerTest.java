/*
 * Robolectric tests for RequestManager against a com.sun HttpServer bound to a free port on
 * 127.0.0.1. The handler saves the last request's headers and counts hits, then answers by path.
 * /slow waits 600 ms, /missing always returns 404, /flaky returns 404 only when it is the test's
 * first hit, and /text returns a non-JSON body. Every answer sets the cookie sid=s<hit>. Requests
 * use a listener that parses the body into a JSONObject. Async results are awaited by pumping the
 * main looper, and sync results are checked by their status codes.
 */
package com.cymevo.m.cthttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ct108.channelutils.ChannelConfigurator;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.request.BaseRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.cthttp.response.SyncResponse;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc108.mobileccsdk.CCSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private HttpServer server;
    private String base;
    /**
     * Written on server executor threads and read on the test thread, hence volatile.
     */
    private volatile Headers lastHeaders;
    /**
     * JUnit makes a new instance for each test, so the count starts at zero and hit 1 is the
     * test's first request.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; the real port is read back into `base`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool, so a sleeping /slow request does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            lastHeaders = exchange.getRequestHeaders();
            int hit = hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/slow")) {
                sleep(600);
            }
            exchange.getResponseHeaders().add("Set-Cookie", "sid=s" + hit + "; Path=/");
            // && binds tighter than ||: /missing always fails, while /flaky fails only when it is
            // hit number 1.
            if (path.equals("/missing") || path.equals("/flaky") && hit == 1) {
                reply(exchange, 404, "no");
            } else {
                // A normal body looks like {"hit":1} followed by a newline.
                reply(exchange, 200, path.equals("/text") ? "not json" : "{\"hit\":" + hit + "}\n");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        // The length sent is in UTF-8 bytes, not characters.
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Records the outcome: code stays null until an answer comes, becomes 0 on success, or holds
     * the error code.
     */
    static class Result implements BaseListener.Listener<JSONObject> {
        /**
         * Set on whatever thread delivers the result and read in await's loop, hence volatile.
         */
        volatile Integer code;
        JSONObject data;

        @Override
        public void onSuccess(JSONObject data, BaseResponse response) {
            this.data = data;
            code = 0;
        }

        @Override
        public void onError(int errorCode, Exception e, BaseResponse response) {
            code = errorCode;
        }

        Result await() {
            // Up to 200 rounds of 25 ms, about 5 s. Each round idles the main looper so posted
            // callbacks run. It returns even if nothing arrived, leaving code null.
            for (int i = 0; i < 200 && code == null; i++) {
                ShadowLooper.idleMainLooper();
                sleep(25);
            }
            return this;
        }
    }

    /**
     * result may be null for sync calls. parseContent throws on a non-JSON body, which is what
     * yields -1004 for /text.
     */
    private static BaseRequest<Object, JSONObject> request(String url, Result result) {
        return new BaseRequest<Object, JSONObject>(url, "GET", null, new BaseListener<JSONObject>(result) {
            @Override
            public JSONObject parseContent(String content) throws Exception {
                return new JSONObject(content);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static SyncResponse<JSONObject> sendSync(BaseRequest<Object, JSONObject> request) {
        return RequestManager.getInstance().sendSyncRequest(request);
    }

    @Test
    public void asyncRequestIsParsedOnTheMainThreadWithTheCuidHeader() throws Exception {
        Result result = new Result();
        RequestManager.getInstance().sendAsyncRequest(request(base + "/ok", result));
        // Code 0 means onSuccess ran, and hit 1 shows this was the only request.
        assertEquals(Integer.valueOf(0), result.await().code);
        assertEquals(1, result.data.getInt("hit"));
        // The GsClientData header carries JSON whose CUID equals CCSDK's.
        JSONObject clientData = new JSONObject(lastHeaders.getFirst("GsClientData"));
        assertEquals(CCSDK.getInstance().getCuid(), clientData.getString("CUID"));
    }

    @Test
    public void failuresGiveTheirErrorCodes() throws Exception {
        SyncResponse<JSONObject> notFound = sendSync(request(base + "/missing", null));
        // A 404 maps to -1002, while the raw HTTP status is still kept on the base response.
        assertEquals(-1002, notFound.getStatusCode());
        assertEquals(404, notFound.getBaseResponse().getHttpStatusCode());
        assertEquals(-1004, sendSync(request(base + "/text", null)).getStatusCode());

        // Binding and then closing a socket gives a port nothing listens on, so the refused
        // connection maps to -1003.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertEquals(-1003, sendSync(request("http://127.0.0.1:" + closed.getLocalPort() + "/ok", null)).getStatusCode());

        BaseRequest<Object, JSONObject> slow = request(base + "/slow", null);
        // A 200 ms timeout is shorter than the 600 ms the server sleeps, giving -1005.
        slow.setTimeoutMiles(200);
        assertEquals(-1005, sendSync(slow).getStatusCode());
    }

    @Test
    public void cancelAllSilencesTheTaggedRequest() {
        Result result = new Result();
        BaseRequest<Object, JSONObject> request = request(base + "/slow", result);
        // cancelAll below matches requests by this tag.
        request.tag = "page";
        RequestManager.getInstance().sendAsyncRequest(request);
        RequestManager.getInstance().cancelAll("page");
        // Waiting past the server's 600 ms delay and then idling the looper would deliver any
        // answer, so a null code shows the listener was never called.
        sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(result.code);
    }

    @Test
    public void hostIsReplacedByTheSettingsDomain() throws Exception {
        ChannelConfigurator.getInstance().loadConfigurator(RuntimeEnvironment.getApplication());
        ChannelConfigurator.getInstance().getChannel().getJSONObject("domains").put("hall.test", "127.0.0.1");
        int port = server.getAddress().getPort();
        assertEquals(0, sendSync(request("http://hall.test:" + port + "/ok", null)).getStatusCode());

        BaseRequest<Object, JSONObject> byIp = request("http://127.0.0.9:" + port + "/ok", null);
        byIp.setHost("hall.test");
        assertEquals(0, sendSync(byIp).getStatusCode());
        assertEquals("127.0.0.1:" + port, lastHeaders.getFirst("Host"));
    }

    @Test
    public void cookiesOfAnAnswerGoWithTheNextRequest() {
        Result first = new Result();
        Result second = new Result();
        RequestManager.getInstance().sendAsyncRequest(request(base + "/ok", first));
        first.await();
        RequestManager.getInstance().sendAsyncRequest(request(base + "/ok", second));
        second.await();
        // The first answer set sid=s1; lastHeaders now holds the second request's headers, which
        // carry that cookie back.
        assertEquals("sid=s1", lastHeaders.getFirst("Cookie"));
    }

    @Test
    public void requestAskingToTryAgainIsSentOnceMore() throws Exception {
        BaseRequest<Object, JSONObject> flaky = request(base + "/flaky", null);
        flaky.setNeedTryAgain(true);
        // Hit 1 gets 404 and the retry gets 200, so the result is 0 after two hits.
        assertEquals(0, sendSync(flaky).getStatusCode());
        assertEquals(2, hits.get());

        BaseRequest<Object, JSONObject> missing = request(base + "/missing", null);
        missing.setNeedTryAgain(true);
        // The retry fails too, adding only two hits (4 in total), so a request is retried at most
        // once.
        assertEquals(-1002, sendSync(missing).getStatusCode());
        assertEquals(4, hits.get());
    }
}
