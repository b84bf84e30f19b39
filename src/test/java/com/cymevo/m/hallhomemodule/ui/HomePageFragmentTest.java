/*
 * Drives HomePageFragment inside a Robolectric BaseActivity against StandInServer and checks
 * several things: the rows and banner for a chosen city, the city picked by location or its
 * fallbacks, the error page and retry, and the installed-games card. setUp starts the server,
 * closes shown dialogs, clears the static hidden flag and nulls the two singletons through
 * reflection, so no state carries over between tests. A test changes server answers with
 * serverData, which points the standin.data system property at an edited temporary copy of the
 * data folder; tearDown removes the property. Every asynchronous load is awaited with waitFor,
 * which idles the main looper and polls a condition.
 */
package com.cymevo.m.hallhomemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadBroadcastManager;
import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.HomeLocationAsyncTask;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    /**
     * Set by show(); both stay null in any test that has not called it yet.
     */
    private BaseActivity activity;
    private HomePageFragment fragment;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        DialogUtil.stopShow();
        // The flag is static, so a value left by an earlier test would outlive that test's
        // fragment.
        HomePageFragment.isFragmentHidden = false;
        // Nulling each static instance field makes the next getInstance build a fresh object. If
        // either class lacks a field named instance, getDeclaredField throws NoSuchFieldException
        // and every test fails in setUp.
        for (Class<?> singleton : new Class<?>[]{HomeConfigManager.class, HomePageBgManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // Without this, an edited data folder from one test would keep answering in the next.
        System.clearProperty("standin.data");
    }

    /** The stand-in server answers from a copy of its data with one file replaced. */
    static void serverData(String name, String content) throws Exception {
        // Each call makes a new directory, so Files.copy never meets an existing target; earlier
        // directories are left on disk.
        Path dir = Files.createTempDirectory("standin");
        // The path is relative to the working directory; if stubs/data is missing, listFiles
        // returns null and the loop throws NullPointerException.
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), dir.resolve(file.getName()));
        }
        // Written after the copy, so Files.write truncates and overwrites the copied file of the
        // same name.
        Files.write(dir.resolve(name), content.getBytes("UTF-8"));
        // The property is set last, so it only names the directory once the copy is complete.
        System.setProperty("standin.data", dir.toString());
    }

    /** Runs the main looper (at least once) until done, for at most 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 200 rounds advances looper time by 50 ms and sleeps 50 ms of real time,
        // which gives the 20 s bound. The real sleep lets worker threads and server replies
        // progress between rounds.
        for (int i = 0; i < 200; i++) {
            // idleFor moves the paused looper's clock forward, so delayed posts due within 50 ms
            // also run, not only pending ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // Fails with no message once all 200 rounds pass without the condition holding.
        fail();
    }

    private void show() throws Exception {
        // setup() drives the activity through create, start and resume, so the fragment is added
        // to a resumed host.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new HomePageFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null as soon as
        // show() returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private int rows() {
        // Subtracts two adapter items that are not counted as rows; for example 6 items give 4
        // rows, the count the tests wait for.
        return fragment.homePageAdapter.getItemCount() - 2;
    }

    private String text(int id) {
        // Throws ClassCastException or NullPointerException if the id is not a TextView in the
        // fragment's view.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView with exactly this text and isShown true.
     * isShown also needs every ancestor to be visible, so text on a hidden page is skipped.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** With no cached game list the game list comes first; then the shown city's rows and banner. */
    @Test
    public void showsTheRowsAndBannerOfTheShownCity() throws Exception {
        // A stored chosen city makes the page load Hangzhou without waiting for location.
        ApiManager.prefs().edit().putString("last_choice_city", "杭州").apply();
        show();
        // Waits for both the row count and the banner title, since each can arrive on its own.
        waitFor(() -> rows() == 4 && find(activity.getWindow().getDecorView(), "杭州热门") != null);
        assertEquals("杭州", text(R.id.tv_vice_title));
        // Two banners are doubled for the pager, the indicator counts two.
        assertEquals(4, ((ViewPager) fragment.getView().findViewById(R.id.topis_pager)).getAdapter().getCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.ll_errorpage).getVisibility());
        // The activity grids: row one has the three activities for every city, row two none here.
        RecyclerView one = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview_huodong_one);
        waitFor(() -> one.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, one.getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.recyclerview_huodong_two).getVisibility());

        // A banner that a refresh hides and the next one shows again leaves the list's layout settled.
        View banner = fragment.getView().findViewById(R.id.widget_image_switcher);
        // Renames the advertisements key in the server's own home data, so the next load has no
        // banner list.
        serverData("hall_home.json", new String(Files.readAllBytes(new File("stubs/data/hall_home.json").toPath()), "UTF-8")
                .replace("\"advertisements\"", "\"none\""));
        // The location-modify broadcast makes the fragment load again, which here takes the edited
        // data.
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        waitFor(() -> banner.getVisibility() == View.GONE);
        // Clearing the property puts the server back on its unedited data for the second reload.
        System.clearProperty("standin.data");
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // Extra looper time lets pending layout passes run before isLayoutRequested is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(fragment.getView().findViewById(R.id.swipeRefreshRecyclerView).isLayoutRequested());
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog was already dismissed, for example by
        // DialogUtil.stopShow.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void locate() throws Exception {
        // Runs the real location task bound to this fragment. Its work runs off the main thread,
        // so the test waits for status FINISHED rather than returning at once.
        HomeLocationAsyncTask task = new HomeLocationAsyncTask(fragment);
        task.execute();
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** The located city; else the last network city, offering to change it; else country-wide, the location-fail dialog once. */
    @Test
    public void locatesTheCityElseTakesTheLastNetworkCityElseFailsOnce() throws Exception {
        show();
        // No city is stored, so the located district comes from the server's default data.
        waitFor(() -> "西湖区".equals(text(R.id.tv_vice_title)) && rows() == 4);
        assertNull(shownDialog());

        // Empty locations and cities make the next location attempt fail.
        serverData("hall_cities.json", "{\"locations\": {}, \"cities\": []}");
        // With location failing, the stored network city is the fallback the page is expected to
        // show.
        ApiManager.prefs().edit().putString("last_net_city", "南京").putString("last_net_district", "").apply();
        locate();
        assertEquals("南京", text(R.id.tv_vice_title));
        assertTrue(HomeConfigManager.getInstance().getBooleanValue("has_showed_change_city"));
        assertNotNull(find(shownDialog().getWindow().getDecorView(), activity.getString(R.string.home_choose_city)));
        DialogUtil.stopShow();

        // Clearing every preference removes the network-city fallback, leaving the country-wide
        // page with 2 rows.
        ApiManager.prefs().edit().clear().apply();
        locate();
        waitFor(() -> rows() == 2);
        assertEquals(activity.getString(R.string.country), text(R.id.tv_vice_title));
        assertNotNull(find(shownDialog().getWindow().getDecorView(), activity.getString(R.string.home_location_fail_tips)));
        DialogUtil.stopShow();
        // A second failure must show no dialog, so the location-fail tip appears once only.
        locate();
        assertNull(shownDialog());
    }

    /** A failed first load shows the error page, retry loads the rows; a later failure only toasts. */
    @Test
    public void errorPageThenRetryThenToast() throws Exception {
        ApiManager.prefs().edit().putString("last_choice_city", "杭州").apply();
        // Invalid JSON makes the very first home load fail.
        serverData("hall_home.json", "not json");
        show();
        View errorPage = fragment.getView().findViewById(R.id.ll_errorpage);
        waitFor(() -> errorPage.getVisibility() == View.VISIBLE);
        // The empty view is INVISIBLE, not GONE, while the error page shows.
        assertEquals(View.INVISIBLE, fragment.getView().findViewById(R.id.emptyview).getVisibility());

        System.clearProperty("standin.data");
        // Retry after clearing the property should load the four rows and hide the error page.
        fragment.getView().findViewById(R.id.btn_retry).performClick();
        waitFor(() -> rows() == 4);
        assertEquals(View.GONE, errorPage.getVisibility());

        // The same failure after a successful load must keep the rows and only toast.
        serverData("hall_home.json", "not json");
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        waitFor(() -> activity.getString(R.string.netError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rows());
        assertEquals(View.GONE, errorPage.getVisibility());
    }

    /** The games card lists the installed games, redraws a downloading one, and a tap on the grid leaves operate mode. */
    @Test
    public void myGamesCardListsRefreshesAndLeavesOperateModeOnATap() throws Exception {
        // Registers an installed package with a launcher activity, so a package-manager query for
        // launcher activities finds this game.
        String game = "com.standin.game.gd";
        PackageInfo info = new PackageInfo();
        info.packageName = game;
        ComponentName launcher = new ComponentName(game, game + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        ApiManager.prefs().edit().putString("last_choice_city", "杭州").apply();
        show();
        waitFor(() -> fragment.getView().findViewById(R.id.recycler) != null);
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.recycler);
        // The card is expected to list exactly the one installed game.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("掼蛋", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        DownloadTask task = new DownloadTask();
        task.setId(game);
        // Status 2 with 100 of 200 bytes done is expected to render as 50%.
        task.setStatus(2);
        task.setDownloadTotalSize(200);
        task.setDownloadFinishedSize(100);
        // The task is saved before the update broadcast, so the card can read it back while
        // redrawing.
        CtDownloadManager.getInstance().saveDownloadTask(task);
        DownloadBroadcastManager.getInstance().sendOnUpdateBroadcast(task);
        waitFor(() -> "50%".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()));

        // A long click enters operate mode, and the grid redraws its child.
        grid.getChildAt(0).performLongClick();
        waitFor(() -> grid.getChildCount() == 1);
        // In operate mode a click must start no activity.
        grid.getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        grid.getChildAt(0).performLongClick();
        long now = SystemClock.uptimeMillis();
        // A down and up pair at the grid's right edge, 1 px from its top, gives a tap on the grid
        // that must leave operate mode.
        float x = grid.getWidth() - 1;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        waitFor(() -> grid.getChildCount() == 1);
        // Once operate mode is off, the same click launches the game's own package.
        grid.getChildAt(0).performClick();
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
