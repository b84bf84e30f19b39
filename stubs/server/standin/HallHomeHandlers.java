/*
 * Stand-in server handlers for the hall screen's own requests (/hallhome/...): each answer is
 * looked up for the asking user in stubs/data/hallhome.json ("users" by id); the update check
 * compares the app's version with "latestVersion"; uploads are kept per user and path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class HallHomeHandlers {
    /** The last upload (area, installed games, download times) of each user and path. */
    public static final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<>();

    public static void register(HttpServer server) {
        server.createContext("/hallhome/", HallHomeHandlers::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/hallhome/".length());
        Map<String, String> p = StandInServer.params(exchange);
        try {
            JSONObject data = new JSONObject(StandInServer.readData("hallhome.json"));
            JSONObject user = data.getJSONObject("users").optJSONObject(p.getOrDefault("userId", ""));
            if (user == null) {
                user = new JSONObject();
            }
            JSONObject answer = new JSONObject();
            switch (path) {
                case "appupdate":
                    JSONObject latest = data.getJSONObject("latestVersion");
                    if (newer(latest.getString("version"), p.getOrDefault("version", ""))) {
                        answer.put("dialog", latest);
                    }
                    break;
                case "notice":
                    answer.put("unread", user.optInt("unreadNotices"));
                    break;
                case "qiandao":
                    answer.put("signed", p.getOrDefault("date", "").equals(user.optString("signDate")));
                    break;
                case "happycoin":
                    answer.put("total", user.optLong("happyCoin")).put("canGive", user.optLong("happyCoinCanGive"));
                    break;
                case "area":
                case "installedgames":
                case "downloadtimes":
                    uploads.put(p.get("userId") + "/" + path, p);
                    break;
                default:
                    JSONObject dialogs = user.optJSONObject("dialogs");
                    answer.putOpt("dialog", dialogs == null ? null : dialogs.optJSONObject(path));
            }
            StandInServer.reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            StandInServer.reply(exchange, 500, String.valueOf(e));
        }
    }

    /** Whether dotted version a is above b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) {
                return u > v;
            }
        }
        return false;
    }
}
