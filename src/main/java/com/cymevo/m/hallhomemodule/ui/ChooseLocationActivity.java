/*
 * Loads the city list from /hall/cities into two lists kept in the same order: display lines for
 * the base list screen, and city/district pairs. A tapped position therefore indexes the matching
 * pair. Choosing a line writes the pair to ApiManager.prefs, sends the TAG_LOCATION_MODIFY local
 * broadcast and closes the screen. A failed load shows a toast and leaves the list empty.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.apimanager.HallServer;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities the hall server lists, each followed by its districts. The one chosen becomes the
 * chosen city of the profile (what getShowCity gives first), and TAG_LOCATION_MODIFY tells the
 * hall and the home page to load its data.
 */
public class ChooseLocationActivity extends ScreenListActivity {
    /** The city and district of each line. */
    private final List<String[]> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.screens_choose_city);
        HallServer.get("/hall/cities", null, getRequestTag(), new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                List<String> lines = new ArrayList<>();
                // Cleared together with the fresh lines list, so the pairs stay aligned with the
                // lines shown.
                cities.clear();
                JSONArray array = data.optJSONArray("cities");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject city = array.optJSONObject(i);
                    String name = city.optString("city");
                    // Each city comes first as a pair with an empty district. Example: city X in
                    // province P with districts [D1, D2] gives lines "P X", "X D1", "X D2" and
                    // pairs [X, ""], [X, D1], [X, D2].
                    cities.add(new String[]{name, ""});
                    lines.add(city.optString("province") + " " + name);
                    JSONArray districts = city.optJSONArray("districts");
                    for (int j = 0; districts != null && j < districts.length(); j++) {
                        cities.add(new String[]{name, districts.optString(j)});
                        lines.add(name + " " + districts.optString(j));
                    }
                }
                showLines(lines);
            }

            @Override
            public void onError(int errorCode, Exception e, BaseResponse response) {
                ToastUtils.showToastNoRepeat(getString(R.string.screens_load_failed));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid only while cities and the shown lines were filled in the same order, as onSuccess
        // does.
        String[] city = cities.get(position);
        // Written with apply before the broadcast; the in-memory prefs already hold the new values
        // when receivers react.
        ApiManager.prefs().edit().putString("last_choice_city", city[0]).putString("last_choice_district", city[1]).apply();
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        finish();
    }
}
