/*
 * Tests of FindGameFragment hosted in a BaseActivity by host(). They cover showing the list, the
 * error page and its retry button, and a failed refresh over a cached list. Setting the
 * standin.data property to an empty temporary folder makes the game-list request fail. @After
 * clears it so later tests get the normal data. waitFor polls while idling the main looper so UI
 * work posted from responses runs.
 */
package com.cymevo.m.hallhomemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.widgets.recyclerview.SwipeRefreshRecyclerView;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The find-game page hosted in a BaseActivity, asking the stand-in server for the game list. */
@RunWith(RobolectricTestRunner.class)
public class FindGameFragmentTest {
    private FindGameFragment fragment;
    private View page;
    private SwipeRefreshRecyclerView swipe;
    private RecyclerView list;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void restoreData() {
        System.clearProperty("standin.data");
    }

    private void host() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new FindGameFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        page = fragment.getView();
        swipe = (SwipeRefreshRecyclerView) page.findViewById(R.id.swipeRefreshRecyclerView);
        // The RecyclerView inside the swipe container holds the rows.
        list = swipe.getRefreshableView();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s. A final idle and assertion make a condition that
        // never holds fail the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private int visibility(int id) {
        return page.findViewById(id).getVisibility();
    }

    /** The classic games (two of the three in hall_games.json) and the foot row are shown. */
    private void assertListShown() throws InterruptedException {
        // Three items means two games plus the foot row; the child count being 3 too shows they
        // are laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(View.GONE, visibility(R.id.emptyview));
        assertEquals(View.GONE, visibility(R.id.ll_errorpage));
        View first = list.getChildAt(0);
        assertEquals("掼蛋", ((TextView) first.findViewById(R.id.tv_game_name)).getText().toString());
        assertEquals("下载", ((TextView) first.findViewById(R.id.tv_download_state)).getText().toString());
    }

    @Test
    public void showsTheGameList() throws Exception {
        host();
        assertListShown();
    }

    @Test
    public void failedRequestWithNothingCachedShowsErrorPageAndRetryReloads() throws Exception {
        // a data folder without the game list: the server answers 500
        System.setProperty("standin.data", Files.createTempDirectory("nodata").toString());
        host();
        // Right after hosting, the empty view shows while the request is still out.
        assertEquals(View.VISIBLE, visibility(R.id.emptyview));
        waitFor(() -> visibility(R.id.ll_errorpage) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.emptyview));

        // Clearing the property lets the retry reach the full data.
        System.clearProperty("standin.data");
        page.findViewById(R.id.btn_retry).performClick();
        // The retry click at once shows the empty view again and hides the error page, before any
        // answer comes.
        assertEquals(View.VISIBLE, visibility(R.id.emptyview));
        assertEquals(View.GONE, visibility(R.id.ll_errorpage));
        assertListShown();
    }

    @Test
    public void failedRefreshKeepsTheCachedList() throws Exception {
        // Seeds the cache from the same hall_games.json the server serves, so the list can show
        // without a successful request.
        GameCacheManager.getInstance().setGameList(new JSONObject(StandInServer.readData("hall_games.json")));
        System.setProperty("standin.data", Files.createTempDirectory("nodata").toString());
        host();
        // With a cached list the empty view is not shown, even though the request will fail.
        assertEquals(View.GONE, visibility(R.id.emptyview));
        // Starts a refresh by hand; waitFor then expects the failed refresh to stop the spinner
        // while the list stays.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertListShown();
    }
}
