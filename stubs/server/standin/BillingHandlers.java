/*
 * Stand-in for the channel SDK's SMS billing server: the captcha, the RDO confirm, Xingyi,
 * Yinbeike (cu_ybk) and SMS (the message the phone sent to the channel's number) endpoints. The
 * captcha request registers the order and "texts" a captcha to the phone; the confirms check order, captcha and signature. The merchant and the channels' SMS
 * numbers come from stubs/data/billing.properties. Every confirm answers unpaid unless a test has
 * called setPaid(true).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BillingHandlers {
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    private static final Map<String, String> sentCaptchas = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static volatile boolean paid;

    private static final class Order {
        String phone, channel, captcha, secret, cpToken, timestamp, transactionId;
    }

    private BillingHandlers() {
    }

    public static void register(HttpServer server) {
        server.createContext("/billing/captcha", BillingHandlers::captcha);
        server.createContext("/billing/rdo", BillingHandlers::rdo);
        server.createContext("/billing/xingyi", BillingHandlers::xingyi);
        server.createContext("/billing/ybk", BillingHandlers::yinbeike);
        server.createContext("/billing/sms", BillingHandlers::sms);
    }

    /** Whether the phones' accounts pay: false (unpaid) until a test sets it. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The last captcha texted to the phone, as the player reads it there. */
    public static String sentCaptcha(String phone) {
        return sentCaptchas.get(phone);
    }

    private static void captcha(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        Properties data = data();
        String channel = p.getOrDefault("channel", "");
        if (!data.containsKey("smsNumber." + channel) || !p.getOrDefault("phone", "").matches("1\\d{10}")) {
            StandInServer.reply(exchange, 400, "{\"resultCode\":0,\"resultMsg\":\"bad order\"}");
            return;
        }
        Order order = new Order();
        order.phone = p.get("phone");
        order.channel = channel;
        order.captcha = String.format("%06d", random.nextInt(1000000));
        order.secret = Long.toHexString(random.nextLong());
        order.cpToken = Long.toHexString(random.nextLong());
        order.timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        order.transactionId = "T" + p.get("orderNo");
        orders.put(p.get("orderNo"), order);
        orders.put(order.transactionId, order);
        sentCaptchas.put(order.phone, order.captcha);
        StandInServer.reply(exchange, 200, String.format("{\"resultCode\":1,\"orderSecret\":\"%s\",\"cpToken\":\"%s\","
                + "\"timestamp\":\"%s\",\"transactionId\":\"%s\",\"smsNumber\":\"%s\"}", order.secret, order.cpToken,
                order.timestamp, order.transactionId, data.getProperty("smsNumber." + channel)));
    }

    private static void rdo(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        Order order = orders.get(p.getOrDefault("orderNo", ""));
        if (order == null) {
            StandInServer.reply(exchange, 404, "{\"resultCode\":0}");
            return;
        }
        String message = !order.secret.equals(p.get("orderSecret")) || !order.captcha.equals(p.get("captcha"))
                ? "验证码错误" : paid ? "支付成功" : "余额不足";
        StandInServer.reply(exchange, 200, "{\"resultCode\":" + ("支付成功".equals(message) ? 1 : 0)
                + ",\"resultMsg\":\"" + URLEncoder.encode(message, StandardCharsets.UTF_8) + "\"}");
    }

    /** The SMS the phone sent: the channel's number, and the captcha (after "Y" for cm_tcrdo1). */
    private static void sms(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        Order order = orders.get(p.getOrDefault("orderNo", ""));
        if (order == null) {
            StandInServer.reply(exchange, 404, "{\"resultCode\":0}");
            return;
        }
        boolean right = p.getOrDefault("number", "").equals(data().getProperty("smsNumber." + order.channel))
                && p.getOrDefault("content", "").equals(("cm_tcrdo1".equals(order.channel) ? "Y" : "") + order.captcha);
        StandInServer.reply(exchange, 200, "{\"resultCode\":" + (right && paid ? 1 : 0) + "}");
    }

    private static void xingyi(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServer.params(exchange);
        Order order = orders.get(p.getOrDefault("orderId", ""));
        if (order == null) {
            StandInServer.reply(exchange, 404, "RetCode=4&RetMsg=unknown order");
            return;
        }
        String sign = md5(p.get("orderId") + p.get("vcode") + p.get("time")).toUpperCase();
        int code = !sign.equals(p.get("sign")) ? 2 : !order.captcha.equals(p.get("vcode")) ? 3 : paid ? 0 : 1;
        StandInServer.reply(exchange, 200, "RetCode=" + code + "&RetMsg=" + new String[] {"ok", "unpaid", "bad sign", "bad code"}[code]);
    }

    private static void yinbeike(HttpExchange exchange) throws IOException {
        Map<String, String> d = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"").matcher(StandInServer.params(exchange).getOrDefault("data", ""));
        while (m.find()) {
            d.put(m.group(1), m.group(2));
        }
        Order order = orders.get(d.getOrDefault("transactionid", ""));
        if (order == null) {
            StandInServer.reply(exchange, 404, "{\"resultcode\":\"4\"}");
            return;
        }
        Properties data = data();
        String sign = md5(d.get("cptoken") + d.get("cpid") + d.get("timestamp") + d.get("verifycode")
                + d.get("transactionid") + d.get("userdefined") + d.get("typeid") + data.getProperty("signKey"));
        String code = !sign.equals(d.get("sign")) || !data.getProperty("cpId").equals(d.get("cpid"))
                || !order.cpToken.equals(d.get("cptoken")) ? "2" : !order.captcha.equals(d.get("verifycode")) ? "3" : paid ? "0" : "1";
        StandInServer.reply(exchange, 200, "{\"resultcode\":\"" + code + "\",\"resultMsg\":\"" + code + "\"}");
    }

    private static Properties data() throws IOException {
        Properties data = new Properties();
        data.load(new StringReader(StandInServer.readData("billing.properties")));
        return data;
    }

    /** Lower-case hex MD5 of the UTF-8 text, as the clients sign. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
