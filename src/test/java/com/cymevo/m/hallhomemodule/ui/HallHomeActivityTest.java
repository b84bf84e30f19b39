/*
 * Robolectric tests of HallHomeActivity as it opens at app start. launch() runs SplashActivity
 * with a launcher intent and opens whatever it starts. Every opened controller is kept in `opened`
 * and taken down in tearDown. Tests talk to StandInServer and count requests by matching paths in
 * the cthttp log tag. They read uploads from HallHomeHandlers.uploads, sign in through
 * Ct108UserSdk or the sign-in dialog, and fire listener codes through TcyListenerWrapper. run
 * advances main-looper time 100 ms per step with a short real sleep, and waitFor repeats it up to
 * 600 steps.
 */
package com.cymevo.m.hallhomemodule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.db.HallModuleDbManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hall.bean.DeliverShareBean;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import standin.HallHomeHandlers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HallHomeActivityTest {
    /**
     * Kept so tearDown can take each opened hall through pause, stop and destroy.
     */
    private final List<ActivityController<HallHomeActivity>> opened = new ArrayList<>();
    /**
     * Today in yyyyMMdd, the form the sign-time setting is expected to hold after the day's first
     * login.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Resets state held in statics between tests, and sets the profile to user 0 with empty
        // strings, i.e. signed out.
        DialogUtil.stopShow();
        SplashActivity.openAppFunction = null;
        ShareJumpActivity.needShowDialogNotSupported = ShareJumpActivity.needShowH5AfterLogin = false;
        CtGlobalDataCenter.isNewregister = false;
        ProfileManager.getInstance().setUserProfile(new UserProfile(0, "", "", ""));
    }

    @After
    public void tearDown() {
        // Drops any data folder a test pointed the server at, then tears down every hall opened
        // during the test.
        System.clearProperty("standin.data");
        for (ActivityController<HallHomeActivity> hall : opened) {
            hall.pause().stop().destroy();
        }
    }

    @Test
    public void opensWithHomePageAndBottomBarAndRunsItsStartUp() throws Exception {
        HallHomeActivity hall = launch().get();
        // The home page fills fragment_content on opening.
        assertTrue(hall.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof HomePageFragment);
        // Start-up sends the share, agent and notice requests once each.
        waitFor(() -> requests("/hall/share") == 1 && requests("/hall/agent") == 1 && requests("/hallhome/notice") == 1);
        // Removing the entry lets the next wait see a fresh download-times upload.
        HallHomeHandlers.uploads.remove("0/downloadtimes");
        // With a wrong token, download times are still uploaded under user 0 and the bottom bar
        // shows 未登录.
        signInThroughTheDialog("tk-wrong");
        waitFor(() -> HallHomeHandlers.uploads.containsKey("0/downloadtimes"));
        assertTrue(texts(hall.findViewById(R.id.bottomBar)).contains("未登录"));

        HallHomeActivity second = launch().get();
        // A second launch shows the dialog again. The right token signs in 10001, which uploads
        // installed games, shows the red point and nickname, and re-asks the agent with the
        // userId.
        signInThroughTheDialog("tk-10001");
        waitFor(() -> HallHomeHandlers.uploads.containsKey("10001/installedgames"));
        waitFor(() -> second.findViewById(R.id.v_bottombar_red_point).getVisibility() == View.VISIBLE);
        assertTrue(texts(second.findViewById(R.id.bottomBar)).contains("棋友一号"));
        waitFor(() -> requests("/hall/agent?userId=10001") >= 1);

        // After the profile is reset, a third launch shows no dialog, yet the bottom bar still
        // reaches the nickname.
        ProfileManager.getInstance().setUserProfile(new UserProfile(0, "", "", ""));
        HallHomeActivity third = launch().get();
        assertEquals("", dialogTexts());
        waitFor(() -> texts(third.findViewById(R.id.bottomBar)).contains("棋友一号"));
    }

    /** The first start's sign-in dialog: the account player10001 with the given token. */
    private static void signInThroughTheDialog(String token) {
        // The dialog's custom view wraps a box whose first EditText takes the account and whose
        // second takes the token.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("player10001");
        ((EditText) box.getChildAt(1)).setText(token);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void goodsAreKeptAndTheDaysFirstLoginAddsFlowersRetryingErrorsThreeTimes() throws Exception {
        launch();
        // User 10003 owns goods of type 1 (number 8) and type 4 (number 1200).
        HomePageFragmentTest.serverData("hall_users.json", "{default:{goods:[]},'10003':{goods:[{goodsType:1,number:8},{goodsType:4,number:1200}]}}");
        String signTime = "KEY_SIGN_TIME10003";
        // An empty sign time makes this login count as the day's first; afterwards the flower
        // number reaches 13 and the sign time is today.
        HomeConfigManager.getInstance().setStringValue(signTime, "");
        login(10003);
        waitFor(() -> ApiManager.getProfileApi().getFlowerNumber(10003) == 13);
        assertEquals(today, HomeConfigManager.getInstance().getStringValue(signTime));

        HomeConfigManager.getInstance().setStringValue(signTime, "");
        // Clearing the sign time and firing listener code 1 signs in again, setting today's date,
        // after which the flower number reads 8.
        TcyListenerWrapper.getInstance().onCallback(1, "", null);
        waitFor(() -> today.equals(HomeConfigManager.getInstance().getStringValue(signTime)));
        assertEquals(8, ApiManager.getProfileApi().getFlowerNumber(10003));

        // With hall_config.json gone, adding flowers fails. The request goes out four times, and
        // no more over 60 further steps (6 s of looper time), and the sign time stays empty.
        Files.delete(Paths.get(System.getProperty("standin.data"), "hall_config.json"));
        HomeConfigManager.getInstance().setStringValue(signTime, "");
        int before = requests("/hall/flower/add");
        TcyListenerWrapper.getInstance().onCallback(1, "", null);
        waitFor(() -> requests("/hall/flower/add") == before + 4);
        run(60);
        assertEquals(before + 4, requests("/hall/flower/add"));
        assertEquals("", HomeConfigManager.getInstance().getStringValue(signTime));
    }

    @Test
    public void upgradePromptOnTheSecondDayAndTouristWelcomeWithItsScreenshot() throws Exception {
        // A record from one day earlier with times 1: logging in 10002 shows the upgrade prompt
        // and raises the count to 2.
        HallModuleDbManager.replaceUserLoginNoUpgradeTimes("10002", 1, System.currentTimeMillis() - 86400000L);
        HallHomeActivity hall = launch().get();
        login(10002);
        String title = hall.getString(R.string.dialog_title_upgrade_account);
        waitFor(() -> dialogTexts().contains(title));
        assertEquals(2, HallModuleDbManager.getUserLoginNoUpgradeTimes("10002").get("times"));
        ShadowDialog.getLatestDialog().dismiss();
        // Another code-1 login the same day brings no new prompt and leaves the count at 2.
        TcyListenerWrapper.getInstance().onCallback(1, "", null);
        run(30);
        assertFalse(dialogTexts().contains(title));
        assertEquals(2, HallModuleDbManager.getUserLoginNoUpgradeTimes("10002").get("times"));

        TcyListenerWrapper.getInstance().onCallback(24, "", null);
        DialogUtil.stopShow();
        // Mounted so the external storage directory is usable for the screenshot checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(new Intent(hall, HallHomeActivity.class).putExtra("showUpdate", true));
        // Dismisses any other dialog that shows first, until the tourist welcome naming
        // player10002 appears.
        waitFor(() -> {
            DialogBean bean = DialogUtil.getShowingDialogBean();
            if (bean != null && bean.getType() != DialogBean.DialogType.TOURIST_WELCOME) {
                bean.getDialog().dismiss();
            }
            return dialogTexts().contains("player10002");
        });
        // The welcome's screenshot is expected under tcyPicture, named with the user id.
        File shot = new File(Environment.getExternalStorageDirectory(), "tcyPicture/imageforPassword10002.jpeg");
        waitFor(shot::exists);
    }

    @Test
    public void backHidesTheGuideThenExitsThroughThePluginOrGoesHome() throws Exception {
        HallHomeActivity hall = launch().get();
        hall.showGuide(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 3, new int[]{20, 300});
        // The guide's container is the parent of iv_guide; its visibility is what back toggles.
        View guide = (View) hall.findViewById(R.id.iv_guide).getParent();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The first back only hides the guide and starts nothing; the second asks to confirm
        // exiting.
        hall.onBackPressed();
        assertEquals(View.GONE, guide.getVisibility());
        assertNull(shadowOf(hall).getNextStartedActivity());
        hall.onBackPressed();
        assertTrue(dialogTexts().contains("确定退出游戏吗"));
        ShadowDialog.getLatestDialog().dismiss();

        // With aggregation off, back starts the home-screen intent instead of showing the dialog.
        shadowOf(hall.getPackageManager()).getInternalMutablePackageInfo(hall.getPackageName())
                .applicationInfo.metaData.putBoolean("isOpenGameAggregation", false);
        hall.onBackPressed();
        assertTrue(shadowOf(hall).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void loginCodesFriendMessagesAndBroadcasts() throws Exception {
        // Two messages for user 10004, with TypeId 1007 and 1009.
        HomePageFragmentTest.serverData("hall_messages.json", "{messages:[{MsgId:901,userId:'10004',TypeId:1007},{MsgId:902,userId:'10004',TypeId:1009}]}");
        HallHomeActivity hall = launch().get();
        // Counts taken before login; the login is expected to send at least two more of each
        // request.
        int coins = requests("/hallhome/happycoin");
        int goods = requests("/hall/goods");
        login(10004);
        waitFor(() -> requests("/hallhome/happycoin") >= coins + 2 && requests("/hall/goods") >= goods + 2);

        HallHomeHandlers.uploads.remove("10004/downloadtimes");
        // Code 2 uploads download times again, code 24 sets isNewregister, and code 7 starts the
        // home-screen intent.
        TcyListenerWrapper.getInstance().onCallback(2, "", null);
        waitFor(() -> HallHomeHandlers.uploads.containsKey("10004/downloadtimes"));
        TcyListenerWrapper.getInstance().onCallback(24, "", null);
        assertTrue(CtGlobalDataCenter.isNewregister);
        TcyListenerWrapper.getInstance().onCallback(7, "", null);
        assertTrue(shadowOf(hall).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The game-quit broadcast clears the exit-room flag saved for the current user 10004.
        HomeConfigManager.getInstance().setBooleanValue("KEY_FLAG_EXIT_ROOM10004", true);
        hall.sendBroadcast(new Intent(BroadcastActions.TAG_SETGAME_QUIT));
        run(1);
        assertFalse(HomeConfigManager.getInstance().getBooleanValue("KEY_FLAG_EXIT_ROOM10004"));
        // With the profile switched to 10001, the TcyOpenSDK broadcast brings the profile back to
        // 10004.
        ProfileManager.getInstance().setUserProfile(new UserProfile(10001, "player10001", "", "tk-10001"));
        hall.sendBroadcast(new Intent("com.uc108.mobile.gamecenter.TcyOpenSDK"));
        waitFor(() -> ProfileManager.getInstance().getUserProfile().getUserId() == 10004);
        int menus = requests("/hall/profile/menus");
        // A location-change local broadcast makes the hall fetch the profile menus again.
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        waitFor(() -> requests("/hall/profile/menus") >= menus + 1);
        // The open-H5 broadcast starts a view intent for the H5 page.
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent("TAG_OPEN_H5_BY_HALLHOME"));
        run(1);
        assertEquals("http://127.0.0.1:18108/h5/index.html", shadowOf(hall).getNextStartedActivity().getDataString());
    }

    @Test
    public void linksOpenTheGameTheSharedRoomAndTheSharePages() throws Exception {
        // Installs ddz at version 30 with a launcher entry, so the hall can find and start it.
        install("com.standin.game.ddz", 30);
        ActivityController<HallHomeActivity> hall = launch();
        waitFor(() -> GameCacheManager.getInstance().getAppCacheByAbbr("ddz") != null);
        // The openapp link with uritype 2 carries the game code and extstring. The splash forwards
        // it to the open hall through newIntent, which starts the game with extString room42 and
        // clears openAppFunction.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("tcyapp://openapp?uritype=2&gamecode=ddz&extstring=room42"))).setup().get();
        hall.newIntent(shadowOf(splash).getNextStartedActivity());
        Intent game = shadowOf(hall.get()).getNextStartedActivity();
        assertEquals("com.standin.game.ddz", game.getComponent().getPackageName());
        assertEquals("room42", game.getStringExtra("extString"));
        assertNull(SplashActivity.openAppFunction);

        DeliverShareBean share = new DeliverShareBean();
        share.gameAbbreviation = "ddz";
        share.roomNo = "88";
        // The share broadcast starts the game with an extString JSON holding roomno 88.
        hall.get().sendBroadcast(new Intent(BroadcastActions.TAG_ENTERROOM_BYSHARE_TOHALLHOME).putExtra("deliverShareBean", share));
        run(5);
        assertTrue(shadowOf(hall.get()).getNextStartedActivity().getStringExtra("extString").contains("\"roomno\":\"88\""));

        // minversion 9.0.0 shows the not-supported dialog and clears its flag; 7.0.0 opens the H5
        // page instead.
        HallHomeActivity newer = open(share("9.0.0")).get();
        assertTrue(dialogTexts().contains(newer.getString(R.string.playtogether_not_supported_title)));
        assertFalse(ShareJumpActivity.needShowDialogNotSupported);
        ShadowDialog.getLatestDialog().dismiss();
        HallHomeActivity h5 = open(share("7.0.0")).get();
        assertEquals("http://127.0.0.1:18108/h5/index.html", shadowOf(h5).getNextStartedActivity().getDataString());
    }

    private static Intent share(String minVersion) {
        // Runs ShareJumpActivity on a share link and returns the intent it starts.
        ShareJumpActivity jump = Robolectric.buildActivity(ShareJumpActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("tcyapp://share?minversion=" + minVersion))).setup().get();
        return shadowOf(jump).getNextStartedActivity();
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // idleFor moves looper time forward so delayed posts run, and the real sleep gives
            // background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 600 steps amount to 60 s of looper time.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            run(1);
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<HallHomeActivity> open(Intent intent) throws Exception {
        ActivityController<HallHomeActivity> hall = Robolectric.buildActivity(HallHomeActivity.class, intent).setup();
        opened.add(hall);
        // 40 steps give the hall 4 s of looper time for its start-up work.
        run(40);
        return hall;
    }

    private ActivityController<HallHomeActivity> launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return open(shadowOf(splash).getNextStartedActivity());
    }

    private static void login(int userId) throws InterruptedException {
        // The token is "tk-" plus the id; waits until the profile holds that user id.
        Ct108UserSdk.LoginByUserinfo("player" + userId, "tk-" + userId, "test");
        waitFor(() -> ProfileManager.getInstance().getUserProfile().getUserId() == userId);
    }

    private static int requests(String path) {
        int n = 0;
        // Matches by substring, so "/hall/agent" also counts "/hall/agent?userId=10001".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cthttp")) {
            n += item.msg.contains(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Depth-first walk that appends each TextView's text followed by '|'.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String dialogTexts() {
        StringBuilder all = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed add nothing.
            all.append(dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "");
        }
        return all.toString();
    }

    /**
     * Registers the package and a launcher ResolveInfo for its launch intent, naming activity
     * packageName + ".Main", so a lookup of that intent finds it.
     */
    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }
}
