/*
 * Stand-in for the sign-in server's account upgrade (/user/upgrade): binds a mobile number to an
 * account of stubs/data/users.json found by name and token, once per account.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenHandlers {
    /** The mobile number each account upgraded here was bound to. */
    private static final Map<String, String> boundMobiles = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/user/upgrade", exchange -> {
            try {
                upgrade(exchange);
            } catch (JSONException e) {
                StandInServer.reply(exchange, 500, String.valueOf(e));
            }
        });
    }

    private static void upgrade(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> p = StandInServer.params(exchange);
        String name = p.getOrDefault("name", "");
        String mobile = p.getOrDefault("mobile", "");
        JSONObject account = null;
        JSONArray accounts = new JSONObject(StandInServer.readData("users.json")).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject entry = accounts.getJSONObject(i);
            if (entry.optString("name").equals(name) && entry.optString("token").equals(p.get("token"))) {
                account = entry;
            }
        }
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
        StandInServer.reply(exchange, 200, new JSONObject().put("return_code", code).put("message", message).toString());
    }
}
