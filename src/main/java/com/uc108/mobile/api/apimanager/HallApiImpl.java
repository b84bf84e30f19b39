/*
 * Implements the hall API by delegating to HallServer, the shared preferences and other modules
 * (hot patch, QQ share, push jumps, activities). The menu request takes its city from the profile
 * API through ApiManager, and the preferences hold the last report day and last login time across
 * restarts.
 */
package com.uc108.mobile.api.apimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.cymevo.m.hallhomemodule.ui.GameSearchActivity;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.profile.bean.FoundModule;
import com.uc108.mobile.hotpatch.HotPatchClient;
import com.uc108.mobile.push.PushJumpHelper;
import com.uc108.mobile.share.QQShareClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HallApiImpl implements HallApi {

    /** Reports the user's start to the server once a day. */
    @Override
    public void checkReport() {
        // The day key uses the local time zone, so reports at 23:59 and at 00:01 fall on two days.
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // The day is saved only after a successful post, so a failed report is tried again on the
        // next call, and two calls made before the answer arrives can both post.
        if (today.equals(ApiManager.prefs().getString("last_report_day", ""))) {
            return;
        }
        // Copied because HallServer.user() returns an immutable singleton map, which cannot take
        // the day entry.
        Map<String, String> params = new HashMap<>(HallServer.user());
        params.put("day", today);
        HallServer.post("/hall/report", params, null, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                ApiManager.prefs().edit().putString("last_report_day", today).apply();
            }
        });
    }

    @Override
    public void exit() {
        Process.killProcess(Process.myPid());
    }

    /** The find-game menus for the city shown. */
    @Override
    public void requestFindGameMenus(final RequestFindGameListener listener) {
        List<String> city = ApiManager.getProfileApi().getShowCity();
        // Only the first element, the city, is sent and the district is not; with no city the
        // query has no parameters.
        HallServer.get("/hall/findgame/menus", city.isEmpty() ? null : Collections.singletonMap("city", city.get(0)), null,
                new BaseListener.Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, BaseResponse response) {
                        List<FoundModule> menus = new ArrayList<>();
                        JSONArray array = data.optJSONArray("menus");
                        // A missing menus array gives an empty list, which still reaches
                        // onGetMenus rather than onError.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            FoundModule menu = new FoundModule();
                            menu.id = array.optJSONObject(i).optInt("id");
                            menu.name = array.optJSONObject(i).optString("name");
                            menu.url = array.optJSONObject(i).optString("url");
                            menus.add(menu);
                        }
                        listener.onGetMenus(menus);
                    }

                    @Override
                    public void onError(int errorCode, Exception e, BaseResponse response) {
                        listener.onError();
                    }
                });
    }

    @Override
    public void requestTinkerPatch() {
        HotPatchClient.getInstance().requestPatch(CtGlobalDataCenter.applicationContext);
    }

    @Override
    public void resetActivityBg(Context context) {
        // The hall's background is the hall home screen's; its resetActivityBg is empty.
    }

    @Override
    public void setLastLoginTime(long timeMillis) {
        ApiManager.prefs().edit().putLong("last_login_time", timeMillis).apply();
    }

    @Override
    public void shareQQOnActivityResult(int requestCode, int resultCode, Intent data) {
        QQShareClient.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showGameSearchActivity(Context context, String from) {
        context.startActivity(new Intent(context, GameSearchActivity.class));
    }

    /** Brings the hall forward; it reads the two extras in onNewIntent. */
    @Override
    public void showHallhomeActivity(Context context, String selectPage, boolean isFromFindGame) {
        // CLEAR_TOP with SINGLE_TOP reuses a running HallHomeActivity, finishing activities above
        // it, and delivers the intent to onNewIntent instead of creating a new instance.
        Intent intent = new Intent().setClassName(context, "com.cymevo.m.hallhomemodule.ui.HallHomeActivity")
                .putExtra("selectPage", selectPage).putExtra("isFromFindGame", isFromFindGame)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android needs NEW_TASK to start an activity from a context that is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void startActivityByPushJumpInfo(Context context, Map<String, String> pushJumpInfo, boolean fromNotification) {
        PushJumpHelper.jump(context, pushJumpInfo, fromNotification);
    }
}
