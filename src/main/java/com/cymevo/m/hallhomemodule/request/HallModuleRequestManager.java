/*
 * Static wrappers over HallServer for the hall home. Each method builds its parameters, sends the
 * request, and either turns the JSON answer into beans for its listener or stores it in a static
 * field. getNewHomePageData builds rows, cards and advertisement groups from one answer. getGoods
 * and getTongbao share the goods parser. getAgentInfo, getShareInfo and checkThirdPartyLoginEnable
 * keep their answers in the static fields for later reads. Those fields hold null or false until a
 * request succeeds, and a failed request leaves the earlier value in place.
 */
package com.cymevo.m.hallhomemodule.request;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.bean.HomePageRow;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.apimanager.HallServer;
import com.uc108.mobile.api.hallhome.bean.Advertisement;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.api.profile.bean.UserGoods;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The hall module's requests to the hall server; every listener hears its answer on the main thread. */
public class HallModuleRequestManager {
    /** The last answers kept for the hall: share text, agent, third-party login switch. */
    public static JSONObject shareInfo;
    /**
     * Null until the first successful getAgentInfo; replaced on each success and not cleared by an
     * error.
     */
    public static JSONObject agentInfo;
    /**
     * False until checkThirdPartyLoginEnable succeeds; an answer without "enable" also sets false,
     * the optBoolean default.
     */
    public static boolean thirdPartyLoginEnable;

    /**
     * onResult gets the raw "backgrounds" array, which is null when absent, plus the parsed rows
     * and advertisement groups.
     */
    public static abstract class HomePageDataListener {
        public abstract void onResult(JSONArray jsonArray, List<HomePageRow> homePageRows,
                                      List<HomePageCardItem.HomePageAdvertisement> homePageAdvertisements);

        public abstract void onError(int code);
    }

    public static abstract class GetGoodsListener {
        public abstract void onResult(List<UserGoods> userGoodses);

        /**
         * apiName is the name of the calling method, such as "getGoods", not a server message.
         */
        public abstract void onError(String apiName);
    }

    public static abstract class AddFlowerListListener {
        /**
         * Missing answer fields arrive as false, 0 and "".
         */
        public abstract void onResult(boolean successed, int number, String message);

        public abstract void onError(String apiName);
    }

    /** Hears the user's agent; the manager keeps it as agentInfo. */
    public static class GetAgentInfoListener {
        /**
         * Empty defaults let a caller override only the callback it needs.
         */
        public void onResult(JSONObject agent) {
        }

        public void onError() {
        }
    }

    /** The home page (rows, banners, backgrounds) of the city shown, country-wide with none. */
    public static void getNewHomePageData(final HomePageDataListener listener, String tag) {
        // The first entry is the city and the second the district. Example: [A, B] sends city A
        // and district B, [A] sends district "", and an empty list sends "" for both.
        List<String> city = ApiManager.getProfileApi().getShowCity();
        Map<String, String> params = new HashMap<>();
        params.put("city", city.isEmpty() ? "" : city.get(0));
        params.put("district", city.size() > 1 ? city.get(1) : "");
        HallServer.get("/hall/home", params, tag, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                List<HomePageRow> rows = new ArrayList<>();
                JSONArray rowArray = data.optJSONArray("rows");
                // The null test in the loop condition turns a missing "rows" array into an empty
                // list rather than an exception.
                for (int i = 0; rowArray != null && i < rowArray.length(); i++) {
                    JSONObject json = rowArray.optJSONObject(i);
                    HomePageRow row = new HomePageRow();
                    // Missing fields fall back to 0 or "" through the opt getters.
                    row.type = json.optInt("type");
                    row.title = json.optString("title");
                    JSONArray items = json.optJSONArray("items");
                    for (int j = 0; items != null && j < items.length(); j++) {
                        JSONObject itemJson = items.optJSONObject(j);
                        HomePageCardItem item = new HomePageCardItem();
                        item.type = itemJson.optInt("type");
                        item.title = itemJson.optString("title");
                        item.picUrl = itemJson.optString("picUrl");
                        item.content = itemJson.optString("content");
                        item.gameAbbreviation = itemJson.optString("gameAbbreviation");
                        row.items.add(item);
                    }
                    rows.add(row);
                }
                List<HomePageCardItem.HomePageAdvertisement> groups = new ArrayList<>();
                JSONArray groupArray = data.optJSONArray("advertisements");
                for (int i = 0; groupArray != null && i < groupArray.length(); i++) {
                    HomePageCardItem.HomePageAdvertisement group = new HomePageCardItem.HomePageAdvertisement();
                    // The answer nests "advertList" twice:
                    // advertisements[i].advertList[j].advertList holds the ads that
                    // Advertisement.list parses for one entry.
                    JSONArray entries = groupArray.optJSONObject(i).optJSONArray("advertList");
                    for (int j = 0; entries != null && j < entries.length(); j++) {
                        HomePageCardItem.HomePageItemAdvertisement entry = new HomePageCardItem.HomePageItemAdvertisement();
                        entry.advertList = Advertisement.list(entries.optJSONObject(j).optJSONArray("advertList"));
                        group.advertList.add(entry);
                    }
                    groups.add(group);
                }
                // The listener hears only after all rows and groups are parsed, so it never sees a
                // partial page.
                listener.onResult(data.optJSONArray("backgrounds"), rows, groups);
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                listener.onError(errorCode);
            }
        });
    }

    public static void getGoods(final GetGoodsListener listener, String tag) {
        HallServer.get("/hall/goods", HallServer.user(), tag, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                listener.onResult(goods(data));
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                listener.onError("getGoods");
            }
        });
    }

    /**
     * Example: [{"goodsType":2,"number":150,"donateNumber":10}] gives one UserGoods(2, 150, 10);
     * absent fields become 0, and a missing "goods" array gives an empty list.
     */
    private static List<UserGoods> goods(JSONObject data) {
        List<UserGoods> goods = new ArrayList<>();
        JSONArray array = data.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            goods.add(new UserGoods(json.optInt("goodsType"), json.optLong("number"), json.optLong("donateNumber")));
        }
        return goods;
    }

    /** The user's tongbao (goods type 2), kept by ProfileApi. */
    public static void getTongbao(String tag) {
        // The user ID is read when the request is sent, so the count is stored for the user who
        // asked, even if the logged-in user changes before the answer.
        final int userId = UserDataCenter.getInstance().getUserID();
        HallServer.get("/hall/goods", HallServer.user(), tag, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                for (UserGoods good : goods(data)) {
                    if (good.getGoodsType() == 2) {
                        // The long count is narrowed to int, so values above 2147483647 wrap. If
                        // several type-2 entries arrive, the last one is stored.
                        ApiManager.getProfileApi().setTongbaoNumber(userId, (int) good.getNumber());
                    }
                }
            }
        });
    }

    /** The daily sign-in flowers: the server adds them once a day and says so otherwise. */
    public static void addFlowerNumber(final AddFlowerListListener listener, String userId, String tag) {
        // The user ID comes from the caller here, not from UserDataCenter as in getTongbao.
        HallServer.post("/hall/flower/add", Collections.singletonMap("userId", userId), tag, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                listener.onResult(data.optBoolean("success"), data.optInt("number"), data.optString("message"));
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                listener.onError("addFlowerNumber");
            }
        });
    }

    public static void getAgentInfo(final GetAgentInfoListener listener, String tag) {
        HallServer.get("/hall/agent", HallServer.user(), tag, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                // Stored before the listener runs, so the listener can already read agentInfo.
                agentInfo = data;
                listener.onResult(data);
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                listener.onError();
            }
        });
    }

    public static void getShareInfo(String tag) {
        // Sent without parameters; each successful answer replaces shareInfo whole.
        HallServer.get("/hall/share", null, tag, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                shareInfo = data;
            }
        });
    }

    public static void checkThirdPartyLoginEnable(String tag) {
        HallServer.get("/hall/thirdlogin", null, tag, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                thirdPartyLoginEnable = data.optBoolean("enable");
            }
        });
    }
}
