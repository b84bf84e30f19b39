/*
 * Keeps the home page's activity grids filled. initHuoDong stores the listener, passes it any
 * array cached under CACHE_KEY, then calls requestHuoDong. requestHuoDong turns the server's
 * "huodongs" array into beans, saves them over the cache and hands them to the listener.
 * dealNewYearHuodongs splits one array between two RecyclerViews by each adapter's row. The timer
 * task reposts itself on the main-thread handler, so requests repeat until stopTimer removes the
 * pending post. As a singleton, the listener and the cache helper are shared by every caller.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.bean.NewYearHuoDong;
import com.cymevo.m.hallhomemodule.ui.adapter.HomeHuodongAdapter;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.apimanager.HallServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The home page's activity grids: the activities of the shown city, cached for the next start and
 * asked again every few minutes while the home page is shown (the timer).
 */
public class NewYearHuoDongManager {
    private static final String CACHE_KEY = "new_year_huodong";
    /**
     * 5 * 60 * 1000 gives 300000 ms, five minutes between timed requests.
     */
    private static final long REFRESH_INTERVAL = 5 * 60 * 1000;
    private static NewYearHuoDongManager instance;
    private final CacheHelper<NewYearHuoDong[]> cacheHelper = new CacheHelper<>();
    /**
     * Replaced by each initHuoDong call; the most recent listener receives both cached and fresh
     * results.
     */
    private UpdateBannerListener listener;

    public interface UpdateBannerListener {
        void onUpdate(NewYearHuoDong[] newYearHuoDongs);
    }

    /**
     * Requests first and then schedules itself again, so after restartTimter the first timed
     * request comes one full interval later, not at once.
     */
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            requestHuoDong();
            ThreadManager.getInstance().getMainThreadHandler().postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public static synchronized NewYearHuoDongManager getInstance() {
        if (instance == null) {
            instance = new NewYearHuoDongManager();
        }
        return instance;
    }

    /** Shows the cached activities at once, then asks for the current ones. */
    public void initHuoDong(UpdateBannerListener updateBannerListener) {
        listener = updateBannerListener;
        // The read callback uses the field rather than the parameter, and a null object is
        // skipped, so on a first start with nothing cached the grids wait for the network answer.
        cacheHelper.openObject(CACHE_KEY, new CacheHelper.CacheListener<NewYearHuoDong[]>() {
            @Override
            public void onRead(NewYearHuoDong[] object) {
                if (object != null) {
                    listener.onUpdate(object);
                }
            }
        });
        requestHuoDong();
    }

    public void requestHuoDong() {
        List<String> cityList = ApiManager.getProfileApi().getShowCity();
        // With no shown city the request still goes out, with an empty "city" value.
        String city = CollectionUtils.isEmpty(cityList) ? "" : cityList.get(0);
        HallServer.get("/hall/newyearhuodong", Collections.singletonMap("city", city), null,
                new BaseListener.Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data, BaseResponse response) {
                        JSONArray array = data.optJSONArray("huodongs");
                        // A missing array gives a zero-length result, which is still saved and
                        // passed on, so it replaces the earlier cached activities.
                        NewYearHuoDong[] huodongs = new NewYearHuoDong[array == null ? 0 : array.length()];
                        for (int i = 0; i < huodongs.length; i++) {
                            JSONObject item = array.optJSONObject(i);
                            huodongs[i] = new NewYearHuoDong();
                            huodongs[i].row = item.optInt("row");
                            huodongs[i].title = item.optString("title");
                            huodongs[i].picUrl = item.optString("picUrl");
                            huodongs[i].linkUrl = item.optString("linkUrl");
                        }
                        // Saved before the listener runs, so the next initHuoDong replays exactly
                        // what was last shown.
                        cacheHelper.saveObject(CACHE_KEY, huodongs);
                        // The timer can fire before initHuoDong has set a listener; the result is
                        // then only cached.
                        if (listener != null) {
                            listener.onUpdate(huodongs);
                        }
                    }

                    // Failures are ignored: the cache and the shown grids keep their last data,
                    // and the timer keeps retrying on its own schedule.
                    @Override
                    public void onError(int errorCode, Exception e, BaseResponse response) {
                    }
                });
    }

    /** Each grid shows its row's activities and is hidden when it has none. */
    public void dealNewYearHuodongs(NewYearHuoDong[] huodongs, RecyclerView one, RecyclerView two,
                                    HomeHuodongAdapter oneAdapter, HomeHuodongAdapter twoAdapter) {
        showRow(huodongs, one, oneAdapter);
        showRow(huodongs, two, twoAdapter);
    }

    /**
     * Filters by the adapter's row. Example: rows [1, 2, 1] with an adapter for row 1 gives that
     * grid two items, and a row matching neither adapter appears in no grid.
     */
    private void showRow(NewYearHuoDong[] huodongs, RecyclerView recyclerView, HomeHuodongAdapter adapter) {
        List<NewYearHuoDong> list = new ArrayList<>();
        for (NewYearHuoDong huodong : huodongs) {
            if (huodong.row == adapter.getRow()) {
                list.add(huodong);
            }
        }
        adapter.setData(list);
        recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void restartTimter() {
        // Removing first keeps one pending timerTask; without it, two restarts would leave two
        // chains and double the request rate.
        stopTimer();
        ThreadManager.getInstance().getMainThreadHandler().postDelayed(timerTask, REFRESH_INTERVAL);
    }

    public void stopTimer() {
        ThreadManager.getInstance().getMainThreadHandler().removeCallbacks(timerTask);
    }
}
