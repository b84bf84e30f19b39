/*
 * Opens HallHomeActivity and the screens it links to under Robolectric, with StandInServer running
 * and user 10001 set before each test. The tests check that the home buttons start the expected
 * screens, that choosing a city stores it and reloads the home page, that search filters the
 * cached games, that fresher tasks list the server's tasks, and that H5 and push links reach the
 * web screen. A started screen is taken from the shadow activity's next started intent and built
 * by open with that intent, so it runs with the extras the hall gave it. List screens are read
 * through lines, which takes the string form of each item in lv_screen_items.
 */
package com.cymevo.m.hallhomemodule.ui;

import static com.uc108.mobile.gamelibrary.GameLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.HomePageFragmentManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.gamecenter.friendmodule.im.FriendImClient;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        UserDataCenter.getInstance().setUser(10001, "player10001", null);
    }

    /**
     * Matches with contentEquals, so styled text counts too. A matching view that is not shown
     * yields false, and the search goes on through the remaining children.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first, including the view itself; the loop stops at the first view of the type found.
     */
    private static <T> T find(View view, Class<T> type) {
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), type);
        }
        return found;
    }

    /** The hall as the app opens it, once the home page shows the rows for the located city. */
    private static HallHomeActivity hall() throws Exception {
        // hall() returns only after the located city's rows show, so callers start from a loaded
        // page.
        HallHomeActivity hall = Robolectric.buildActivity(HallHomeActivity.class).setup().get();
        waitFor(() -> shows(hall.getWindow().getDecorView(), "杭州热门"));
        return hall;
    }

    /** Clicks past the click guard's interval; checks the screen started. */
    private static Intent click(Activity activity, int id, Class<?> screen) {
        // Moving the looper clock on one second keeps back-to-back clicks in one test from being
        // swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each click checks only its own
        // screen. If nothing started, the next line throws NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<String> lines(Activity screen) {
        // Every list screen here is expected to use the same list id.
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_screen_items)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lines.add(String.valueOf(adapter.getItem(i)));
        }
        return lines;
    }

    @Test
    public void homePageButtonsReachTheirScreens() throws Exception {
        // Logs in to friends first and waits for at least two messages, so the message screen
        // opened later has lines to check.
        ApiManager.getFriendApi().friendLogin();
        waitFor(() -> FriendImClient.getInstance().getMessages().size() >= 2);
        HallHomeActivity hall = hall();
        click(hall, R.id.city_ll, ChooseLocationActivity.class);
        click(hall, R.id.ll_search, GameSearchActivity.class);
        click(hall, R.id.rl_new_task, FresherTaskActivity.class);

        RecyclerView rows = find(hall.getWindow().getDecorView(), RecyclerView.class);
        // Scrolls to the last adapter position so the bottom tips view can be clicked.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // The tips button restarts the hall with selectPage set to "Fyxk".
        assertEquals("Fyxk", click(hall, R.id.iv_bottom_tips, HallHomeActivity.class).getStringExtra("selectPage"));

        // Setting the unread-notice flag and refreshing should show the friend red point, which
        // the click on friend_ll clears.
        HomeConfigManager.getInstance().setBooleanValue(HomePageFragmentManager.KEY_UNREAD_NOTICE, true);
        hall.updateNoticeRedPoint();
        assertEquals(View.VISIBLE, hall.findViewById(R.id.friend_iv).getVisibility());
        Intent messages = click(hall, R.id.friend_ll, FriendMessageActivity.class);
        assertFalse(HomeConfigManager.getInstance().getBooleanValue(HomePageFragmentManager.KEY_UNREAD_NOTICE));
        assertEquals(View.INVISIBLE, hall.findViewById(R.id.friend_iv).getVisibility());
        assertTrue(lines(open(FriendMessageActivity.class, messages)).containsAll(Arrays.asList("好友送你一朵花", "你购买的道具已到账")));
    }

    @Test
    public void choosingACityKeepsItAndReloadsTheHomePage() throws Exception {
        HallHomeActivity hall = hall();
        AtomicInteger modified = new AtomicInteger();
        // The receiver counts location-modify broadcasts; exactly one is expected from a single
        // city choice.
        BroadcastManager.getInstance().registerLocalReceiver(this, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                modified.incrementAndGet();
            }
        }, new IntentFilter(BroadcastActions.TAG_LOCATION_MODIFY));
        ChooseLocationActivity chooser = open(ChooseLocationActivity.class, click(hall, R.id.city_ll, ChooseLocationActivity.class));
        waitFor(() -> lines(chooser).contains("上海 上海"));
        ((ListView) chooser.findViewById(R.id.lv_screen_items)).performItemClick(null, lines(chooser).indexOf("上海 上海"), 0);
        // Idling runs the work that the item click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(chooser.isFinishing());
        assertEquals(Collections.singletonList("上海"), ApiManager.getProfileApi().getShowCity());
        assertEquals(1, modified.get());
        View home = hall.getWindow().getDecorView();
        waitFor(() -> shows(home, "热门游戏"));
        assertEquals("上海", ((TextView) hall.findViewById(R.id.tv_vice_title)).getText().toString());
        assertFalse(shows(home, "杭州热门"));
    }

    @Test
    public void searchFindsCachedGamesOfEveryModeByName() throws Exception {
        // Fills the game cache from the server's data file directly, so search needs no network.
        GameCacheManager.getInstance().setGameList(new JSONObject(StandInServer.readData("hall_games.json")));
        GameSearchActivity search = open(GameSearchActivity.class, new Intent());
        assertEquals(Arrays.asList("掼蛋", "斗地主", "麻将"), lines(search));
        ((EditText) search.findViewById(R.id.et_screen_search)).setText("斗");
        assertEquals(Collections.singletonList("斗地主"), lines(search));
    }

    @Test
    public void fresherTasksShowTheServersTasksForTheUser() throws Exception {
        FresherTaskActivity tasks = open(FresherTaskActivity.class, new Intent());
        // Each line joins the task name, its reward in brackets and its done state; three tasks
        // are expected.
        waitFor(() -> lines(tasks).size() == 3);
        assertEquals("完善昵称（鲜花 x2）已完成", lines(tasks).get(0));
        assertEquals("玩一局游戏（快乐币 x50）未完成", lines(tasks).get(1));
    }

    @Test
    public void h5AndPushLinksOpenTheWebScreen() throws Exception {
        HallHomeActivity hall = hall();
        // Broadcasts the hall's H5 action by its plain string and idles so the hall can start the
        // web screen.
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent("TAG_OPEN_H5_BY_HALLHOME"));
        shadowOf(Looper.getMainLooper()).idle();
        WebActivity web = open(WebActivity.class, shadowOf(hall).getNextStartedActivity());
        assertEquals("http://127.0.0.1:18108/h5/index.html", shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

        // A push jump map carrying only a url is expected to start a screen whose data is that
        // url.
        ApiManager.getHallApi().startActivityByPushJumpInfo(hall, Collections.singletonMap("url", "http://127.0.0.1:18108/h5/push"), false);
        assertEquals("http://127.0.0.1:18108/h5/push", shadowOf(hall).getNextStartedActivity().getDataString());
    }
}
