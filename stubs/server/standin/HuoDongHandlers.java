/*
 * Stand-in for the hall server's activity list (the home page's activity grids): answers
 * /hall/newyearhuodong?city= with the activities of stubs/data/newyear_huodong.json that are for
 * that city or for every city (no "city").
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HuoDongHandlers {

    public static void register(HttpServer server) {
        server.createContext("/hall/newyearhuodong", exchange -> {
            String city = StandInServer.params(exchange).getOrDefault("city", "");
            try {
                JSONArray all = new JSONArray(StandInServer.readData("newyear_huodong.json"));
                JSONArray huodongs = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject huodong = all.getJSONObject(i);
                    String forCity = huodong.optString("city");
                    if (forCity.isEmpty() || forCity.equals(city)) {
                        huodongs.put(huodong);
                    }
                }
                StandInServer.reply(exchange, 200, new JSONObject().put("huodongs", huodongs).toString());
            } catch (JSONException e) {
                StandInServer.reply(exchange, 500, "{}");
            }
        });
    }
}
