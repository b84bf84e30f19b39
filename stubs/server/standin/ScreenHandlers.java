/*
 * Stand-in for the sign-in server's account upgrade (/user/upgrade): binds a mobile number to an
 * account of stubs/data/users.json found by name and token, once per account. Also serves the
 * hall's web page (the settings' h5_url) from stubs/data/h5_index.html.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenHandlers {
    /** The mobile number each account upgraded here was bound to. */
    private static final Map<String, String> boundMobiles = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/user/upgrade", SignInHandlers.wrap(ScreenHandlers::upgrade));
        server.createContext("/h5/index.html", exchange -> StandInServer.reply(exchange, 200,
                StandInServer.readData("h5_index.html"), "text/html; charset=utf-8"));
    }

    private static void upgrade(HttpExchange exchange) throws Exception {
        Map<String, String> p = StandInServer.params(exchange);
        String name = p.getOrDefault("name", "");
        String mobile = p.getOrDefault("mobile", "");
        JSONObject account = SignInHandlers.find("accounts", "name", name, "token", p.get("token"));
        int code;
        String message;
        if (account == null) {
            code = -1;
            message = "帐号或令牌错误";
        } else if (!mobile.matches("1\\d{10}")) {
            code = -2;
            message = "手机号无效";
        } else if (account.optBoolean("mobilebound") || boundMobiles.putIfAbsent(name, mobile) != null) {
            code = -3;
            message = "该帐号已绑定手机";
        } else {
            code = 0;
            message = "升级成功";
        }
        StandInServer.reply(exchange, 200, SignInHandlers.answer(code, message).toString());
    }
}
