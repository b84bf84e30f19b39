/*
 * Stand-in server handlers for the sign-in and pay-report servers. The channel sign-in looks the
 * session code up in the "sessions" of stubs/data/users.json, the sign-in by name and token looks
 * in its "accounts"; orders get numbers; pay reports are kept per order.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SignInHandlers {
    /** The client pay status last reported for each order number. */
    public static final Map<String, String> payReports = new ConcurrentHashMap<>();
    private static final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger orderSeq = new AtomicInteger();

    public static void register(HttpServer server) {
        server.createContext("/oauth/", wrap(SignInHandlers::oauth));
        server.createContext("/user/login", wrap(SignInHandlers::login));
        server.createContext("/pay/createorder", wrap(SignInHandlers::createOrder));
        server.createContext("/pay/channelpayreturn", wrap(SignInHandlers::payReturn));
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** A broken data file answers 500. */
    static HttpHandler wrap(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                StandInServer.reply(exchange, 500, String.valueOf(e));
            }
        };
    }

    private static void oauth(HttpExchange exchange) throws Exception {
        Map<String, String> p = StandInServer.params(exchange);
        String code = p.getOrDefault("code", "");
        JSONObject session = find("sessions", "code", code, null, null);
        JSONObject answer;
        if (!BillingHandlers.md5(code + p.get("appid") + p.get("dg")).equals(p.get("sign"))) {
            answer = answer(-2, "签名错误");
        } else if (session == null) {
            answer = answer(-131, "会话无效");
        } else if (session.has("frozen")) {
            answer = answer(-210003, session.getString("frozen"));
        } else {
            answer = answer(0, "登录成功").putOpt("Data", session.optJSONObject("Data"));
        }
        StandInServer.reply(exchange, 200, answer.toString());
    }

    private static void login(HttpExchange exchange) throws Exception {
        Map<String, String> p = StandInServer.params(exchange);
        JSONObject account = find("accounts", "name", p.get("name"), "token", p.get("token"));
        JSONObject answer = account == null ? answer(-1, "帐号或令牌错误") : answer(0, "登录成功").put("Data", account);
        StandInServer.reply(exchange, 200, answer.toString());
    }

    private static void createOrder(HttpExchange exchange) throws Exception {
        Map<String, String> p = StandInServer.params(exchange);
        int price;
        try {
            price = Integer.parseInt(p.get("Product_Price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        JSONObject answer = answer(-1, "商品价格无效");
        if (price > 0) {
            String orderNo = "BD" + System.currentTimeMillis() + orderSeq.incrementAndGet();
            answer = answer(0, "下单成功").put("Data", new JSONObject().put("order_no", orderNo)
                    .put("product_id", p.getOrDefault("Product_Id", "")).put("price", price));
        }
        StandInServer.reply(exchange, 200, answer.toString());
    }

    private static void payReturn(HttpExchange exchange) throws Exception {
        Map<String, String> p = StandInServer.params(exchange);
        String orderNo = p.getOrDefault("order_no", "");
        JSONObject answer;
        if (orderNo.isEmpty() || !p.containsKey("client_pay_status")) {
            answer = answer(-1, "缺少订单号或支付状态");
        } else if (!nonces.add(p.getOrDefault("nonce_str", ""))) {
            answer = answer(-3, "重复的请求");
        } else {
            payReports.put(orderNo, p.get("client_pay_status"));
            answer = answer(0, "已记录");
        }
        StandInServer.reply(exchange, 200, answer.toString());
    }

    /** The entry of users.json's list whose key (and key2, when given) has the value. */
    static JSONObject find(String list, String key, String value, String key2, String value2) throws Exception {
        JSONArray entries = new JSONObject(StandInServer.readData("users.json")).getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.optString(key).equals(value) && (key2 == null || entry.optString(key2).equals(value2))) {
                return entry;
            }
        }
        return null;
    }

    static JSONObject answer(int code, String message) throws Exception {
        return new JSONObject().put("return_code", code).put("message", message);
    }
}
