/*
 * The stand-in server's hall side: the game list, the home page by city, the user's goods, sign-in
 * flowers, agent, menus and basic info, locations and cities, tasks and friend messages. Each
 * answer is looked up in the stubs/data/hall_*.json files (read at each request) from what the
 * request asks.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HallHandlers {
    interface Answer {
        JSONObject answer(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    /** user id + day of each sign-in and each report this server has seen. */
    private static final Set<String> signedIn = new HashSet<>();
    private static final Set<String> reported = new HashSet<>();

    private static void route(HttpServer server, String path, final Answer answer) {
        server.createContext(path, exchange -> {
            try {
                StandInServer.reply(exchange, 200, answer.answer(StandInServer.params(exchange), exchange).toString());
            } catch (Exception e) {
                StandInServer.reply(exchange, 500, "{\"error\":\"" + e + "\"}");
            }
        });
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(StandInServer.readData("hall_" + name + ".json"));
    }

    /** The entry for the user (or for the district, the city...), else the "default" one. */
    private static JSONObject entry(JSONObject map, String... keys) throws Exception {
        for (String key : keys) {
            if (key != null && map.has(key)) {
                return map.getJSONObject(key);
            }
        }
        return map.getJSONObject("default");
    }

    private static JSONObject user(Map<String, String> params) throws Exception {
        return entry(data("users"), params.get("userId"));
    }

    private static List<JSONObject> each(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static JSONObject with(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    public static void register(HttpServer server) {
        route(server, "/hall/games", (params, exchange) -> data("games"));
        route(server, "/hall/games/status", (params, exchange) ->
                with("needUpdate", !data("games").optString("updateTime").equals(params.get("updateTime"))));
        route(server, "/hall/installed", (params, exchange) -> {
            List<String> packages = Arrays.asList(params.getOrDefault("packages", "").split(","));
            JSONArray installed = new JSONArray();
            for (JSONObject game : each(data("games").getJSONArray("games"))) {
                if (packages.contains(game.optString("gamePackageName"))) {
                    installed.put(game.optString("gameAbbreviation"));
                }
            }
            return with("games", installed);
        });
        route(server, "/hall/home", (params, exchange) -> entry(data("home"), params.get("district"), params.get("city")));
        route(server, "/hall/goods", (params, exchange) -> with("goods", user(params).getJSONArray("goods")));
        route(server, "/hall/flower/add", (params, exchange) -> {
            JSONObject config = data("config");
            boolean first;
            synchronized (signedIn) {
                first = signedIn.add(params.get("userId") + "/" + java.time.LocalDate.now());
            }
            return with("success", first).put("number", first ? config.getInt("signInFlowers") : 0)
                    .put("message", first ? "" : config.getString("signedInMessage"));
        });
        route(server, "/hall/agent", (params, exchange) -> user(params).getJSONObject("agent"));
        route(server, "/hall/profile/menus", (params, exchange) -> with("menus", user(params).getJSONArray("profileMenus")));
        route(server, "/hall/user/basic", (params, exchange) -> user(params).getJSONObject("basic"));
        route(server, "/hall/share", (params, exchange) -> data("config").getJSONObject("share"));
        route(server, "/hall/thirdlogin", (params, exchange) -> with("enable", data("config").getBoolean("thirdPartyLogin")));
        route(server, "/hall/advertisement/common", (params, exchange) ->
                with("advertisements", data("config").getJSONArray("advertisements")));
        route(server, "/hall/findgame/menus", (params, exchange) -> {
            JSONObject menus = data("config").getJSONObject("findGameMenus");
            return with("menus", menus.has(params.getOrDefault("city", "")) ? menus.get(params.get("city")) : menus.get("default"));
        });
        route(server, "/hall/report", (params, exchange) -> {
            synchronized (reported) {
                return with("first", reported.add(params.get("userId") + "/" + params.get("day")));
            }
        });
        route(server, "/hall/location", (params, exchange) -> {
            JSONObject found = data("cities").getJSONObject("locations").optJSONObject(exchange.getRemoteAddress().getAddress().getHostAddress());
            return found == null ? new JSONObject() : found;
        });
        route(server, "/hall/cities", (params, exchange) -> with("cities", data("cities").getJSONArray("cities")));
        route(server, "/hall/tasks", (params, exchange) -> {
            JSONObject tasks = data("tasks");
            JSONArray ids = tasks.getJSONObject("done").optJSONArray(params.getOrDefault("userId", ""));
            Set<Integer> done = new HashSet<>();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                done.add(ids.getInt(i));
            }
            JSONArray answer = new JSONArray();
            for (JSONObject task : each(tasks.getJSONArray("tasks"))) {
                answer.put(task.put("done", done.contains(task.getInt("id"))));
            }
            return with("tasks", answer);
        });
        route(server, "/friend/messages", (params, exchange) -> {
            int after = Integer.parseInt(params.getOrDefault("after", "0"));
            JSONArray messages = new JSONArray();
            for (JSONObject json : each(data("messages").getJSONArray("messages"))) {
                if (json.optString("userId").equals(params.get("userId")) && json.getInt("MsgId") > after) {
                    messages.put(json);
                }
            }
            return with("messages", messages);
        });
    }
}
