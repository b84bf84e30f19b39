/*
 * Keeps profile state in two places: city choices in ApiManager.prefs(), and per-process caches
 * for goods counts, the profile menus and the user's basic info. The counts share one map keyed by
 * a kind prefix joined to the user id and guarded by synchronizing on that map; the menus and
 * basic info are filled asynchronously by server answers and cleared by the clean methods.
 * getShowCity picks the city the rest of the hall uses, and getLocation updates the network city
 * it falls back to.
 */
package com.uc108.mobile.api.apimanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.ui.ChooseLocationActivity;
import com.cymevo.m.hallhomemodule.ui.FresherTaskActivity;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.api.profile.ProfileApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cities are kept in the preferences: the one the user chose and the one the last location gave.
 * Goods numbers, menus and basic info are kept per process, for each user.
 */
class ProfileApiImpl implements ProfileApi {
    /**
     * Keys join prefix and user id, so "flower" with user 1234 gives "flower1234"; flower, tongbao
     * and duihuanquan counts are Integers, while the happy coin values are Strings.
     */
    private final Map<String, Object> numbers = new HashMap<>();
    /**
     * Set by getProfileMenu's answer; null until then and again after cleanData.
     */
    JSONArray profileMenus;
    /**
     * The whole JSON answer of getUserBasicInfo; null until it arrives and after
     * cleanUserinfoData.
     */
    JSONObject userBasicInfo;

    @Override
    public void cleanData() {
        synchronized (numbers) {
            numbers.clear();
        }
        // userBasicInfo is left alone here; only cleanUserinfoData clears it.
        profileMenus = null;
    }

    @Override
    public void cleanUserinfoData() {
        userBasicInfo = null;
    }

    @Override
    public String getDisplayCurrentCity(String city, String district) {
        // The district wins when present: ("Hangzhou", "Xihu") shows "Xihu", and ("Hangzhou",
        // null) shows "Hangzhou".
        return TextUtils.isEmpty(district) ? city : district;
    }

    @Override
    public int getFlowerNumber(int userId) {
        synchronized (numbers) {
            Object number = numbers.get("flower" + userId);
            // A missing count reads as 0; the cast relies on setFlowerNumber having stored an
            // Integer.
            return number == null ? 0 : (Integer) number;
        }
    }

    private void setNumber(String key, int userId, Object number) {
        synchronized (numbers) {
            // A later set for the same kind and user replaces the earlier value.
            numbers.put(key + userId, number);
        }
    }

    @Override
    public void setFlowerNumber(int userId, int number) {
        setNumber("flower", userId, number);
    }

    @Override
    public void setTongbaoNumber(int userId, int number) {
        setNumber("tongbao", userId, number);
    }

    @Override
    public void setDuihuanquanNumber(int userId, int number) {
        setNumber("duihuanquan", userId, number);
    }

    @Override
    public void setHappyCoinNumberTotal(int userId, String number) {
        setNumber("happycoin_total", userId, number);
    }

    @Override
    public void setHappyCoinNumberCanGive(int userId, String number) {
        setNumber("happycoin_cangive", userId, number);
    }

    @Override
    public boolean getIsIgnoreDituiCity() {
        // Defaults to false when never stored.
        return ApiManager.prefs().getBoolean("ignore_ditui_city", false);
    }

    @Override
    public String getLastChoiceCity() {
        return ApiManager.prefs().getString("last_choice_city", "");
    }

    @Override
    public String getLastNetCity() {
        return ApiManager.prefs().getString("last_net_city", "");
    }

    @Override
    public String getLastNetDistrict() {
        return ApiManager.prefs().getString("last_net_district", "");
    }

    /** Asks the server where this device is; a found city becomes the last network city. */
    @Override
    public void getLocation(final LocationListener listener) {
        // Answer ignores failures, so the listener is not called when the request fails.
        HallServer.get("/hall/location", null, null, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                String city = data.optString("city");
                String district = data.optString("district");
                // Only a non-empty city is saved, together with its district, which may be empty;
                // the listener is called either way with the raw fields.
                if (!TextUtils.isEmpty(city)) {
                    ApiManager.prefs().edit().putString("last_net_city", city).putString("last_net_district", district).apply();
                }
                listener.onResult(data.optString("province"), city, district, data.optString("dtLocation"));
            }
        });
    }

    @Override
    public List<String> getShowCity() {
        // The user's choice beats location: city and district both come from the choice when a
        // city was chosen, otherwise both come from the last network result, never one from each.
        String city = getLastChoiceCity();
        String district = ApiManager.prefs().getString("last_choice_district", "");
        if (TextUtils.isEmpty(city)) {
            city = getLastNetCity();
            district = getLastNetDistrict();
        }
        List<String> cities = new ArrayList<>();
        // The list has zero, one or two entries: none when there is no city, [city], or [city,
        // district]; a district without a city is dropped.
        if (!TextUtils.isEmpty(city)) {
            cities.add(city);
            if (!TextUtils.isEmpty(district)) {
                cities.add(district);
            }
        }
        return cities;
    }

    @Override
    public void getProfileMenu(final ProfileMenuListener listener) {
        // Sent with the user id at call time, so the menus belong to whoever is signed in then.
        HallServer.get("/hall/profile/menus", HallServer.user(), null, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                profileMenus = data.optJSONArray("menus");
                listener.onGetMenus();
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                listener.onError();
            }
        });
    }

    @Override
    public void getUserBasicInfo() {
        HallServer.get("/hall/user/basic", HallServer.user(), null, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                userBasicInfo = data;
            }
        });
    }

    @Override
    public void showChooseLocationActivity(Activity activity, String from) {
        activity.startActivity(new Intent(activity, ChooseLocationActivity.class));
    }

    @Override
    public void showFresherTaskActivity(Context context, Fragment fragment) {
        // Started through the fragment with request code 0, so the result comes back to that
        // fragment's onActivityResult.
        fragment.startActivityForResult(new Intent(context, FresherTaskActivity.class), 0);
    }
}
