/*
 * Hosts the hall home screen: it places a HomePageFragment and a bottom bar, then defers most
 * start-up work (update checks, login SDK setup, listener and receiver registration, network
 * requests) to a runnable posted to the window's decor view. A HallHomeLogic instance created in
 * doInitLogic handles most requests, and later callbacks, receivers and delayed runnables all go
 * through it. Static fields (startFromPackage, killByTinkerPatch, pushDumpInfo) and flags on
 * ShareJumpActivity and SplashActivity carry state in from other screens. One-shot dialogs are
 * wrapped in DialogBean objects so DialogUtil decides whether they appear. onDestroy undoes the
 * listener, request and handler setup only when the activity is not being recreated, matching the
 * guard in onCreate.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.plugin.AppProtocol;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.broadcast.HomeBroadcastManager;
import com.cymevo.m.hallhomemodule.db.HallModuleDbManager;
import com.cymevo.m.hallhomemodule.logic.BottomBarLogic;
import com.cymevo.m.hallhomemodule.logic.HallHomeLogic;
import com.cymevo.m.hallhomemodule.logic.PlaytogetherManager;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.widget.GameAggregationBottomBar;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.cymevo.m.hallhomemodule.util.RedPointUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.DateFormatUtil;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hall.HallApi;
import com.uc108.mobile.api.hall.bean.DeliverShareBean;
import com.uc108.mobile.api.hallhome.bean.AggregationType;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.api.profile.bean.FoundModule;
import com.uc108.mobile.api.profile.bean.UserGoods;
import com.uc108.mobile.basecontent.BaseActivity;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListener;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;
import com.uc108.mobile.ctstatistics.CtStatistics;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.broadcast.PackageBroadcastReceiver;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.GameDownloadManager;
import com.uc108.mobile.gamelibrary.request.GameRequestManager;
import com.uc108.mobile.gamelibrary.sp.GameLibraryConfigManager;
import com.uc108.mobile.gamelibrary.util.GameRecordManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;
import com.uc108.mobile.gamelibrary.util.HallPowerdialogManager;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class HallHomeActivity extends BaseActivity
{
    public static String startFromPackage;
    /**
     * When true, onBackPressed calls exit() instead of sending the user to the launcher or to the
     * protocol exit.
     */
    public static boolean killByTinkerPatch = false;
    /**
     * If non-null when the start-up runnable runs, it is passed to the hall API's push jump on a
     * later handler turn; this class never clears it.
     */
    public static Map<String, String> pushDumpInfo;
    /**
     * Stays false until the first showGuide call and guards the ViewStub inflate: a ViewStub can
     * be inflated only once, because it removes itself from the hierarchy, so later calls reuse
     * rlGuide.
     */
    private boolean showGuide;
    private Dialog mUpdateAccountDialog;
    private HomePageFragment fragment;
    private Dialog mTouristDialog;
    private RelativeLayout rlGuide;
    private GameAggregationBottomBar bottomBar;
    private HomeBroadcastManager.LocationModifyBroadcastReceiver mLocationBroadcastReceiver;
    private GameLoginUserBroadcast gameLoginUserBroadcast;

    private GameQuitBroadcast gameQuitBroadcast;
    private HallHomeLogic mHallhomeLogic;
    /**
     * Dismissed and set to null in onPause and dismissTips, so a dismissed popup is never
     * dismissed again.
     */
    private PopupWindow window;
    /**
     * Handler on the main looper for the delayed callbacks (login refresh, flower retries,
     * screenshot, enter-room); onDestroy removes all of its pending callbacks.
     */
    private Handler mHandler = new Handler();

    /**
     * Taken from the "showUpdate" intent extra in doInitLogic; showUpdateDialog does nothing
     * unless it is true.
     */
    private boolean showUpdate;

    HomeBroadcastManager.HallGameUpdateBroadcastReceiver mGameUpdateReceiver;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    private EnterRoomReceiver enterRoomReceiver;

    private View channelGameTipRl;
    private PackageBroadcastReceiver mPackageBroadcastReceiver;
    /**
     * Used only for the delayed H5 display in checkNeedShowH5, and cleared in onDestroy so the
     * runnable cannot fire after the activity is gone.
     */
    private Handler startWebHandler = new Handler();
    /**
     * Counts addFlower retries after request errors; AddFlowerListener.onError retries only while
     * it is below 3, so at most three retries per activity instance.
     */
    private int requestNumber = 0;
    private boolean showTips = false;
    /**
     * Written together with showTips in setTag; the initial -1 cannot equal a positive user id, so
     * isTheSameUser is false until setTag has run.
     */
    private int currentUserid = -1;
    private BroadcastReceiver showH5Receiver;

    /**
     * Called from onPostCreate. If a senior dialog is showing, both ShareJumpActivity flags stay
     * set and nothing happens. The not-supported flag is checked first, so when both are set only
     * the update dialog runs on this call. Each flag is reset right after it is handled, so each
     * request runs once.
     */
    private void checkNeedShowH5() {
        if (!DialogUtil.isSeniorDialogShowing()) {
            if (ShareJumpActivity.needShowDialogNotSupported) {
                PlaytogetherManager.getInstance().showUpdateForShareDialog(this);
                ShareJumpActivity.needShowDialogNotSupported = false;
            } else if (ShareJumpActivity.needShowH5AfterLogin) {
                // Clearing the flag right away, not inside the runnable, means that a second check
                // within the 1500 ms delay does not schedule another H5 display.
                DialogUtil.stopShow();
                startWebHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHallhomeLogic.showH5();
                    }
                }, 1500);
                ShareJumpActivity.needShowH5AfterLogin = false;
            }
        }
    }

    /**
     * BaseActivity sets isRecreate; when it is true, layout, UI and logic setup and the user-data
     * listener are all skipped, and onDestroy skips its cleanup under the same flag. The tint and
     * status-bar settings are applied before super.onCreate.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        setIsTint(false);
        setTransparentStatusBar();
        super.onCreate(savedInstanceState);
        if(!isRecreate)
        {
            setContentView(R.layout.activity_gameaggregationhome);
            initGameAggregationUi();
            doInitLogic();

            // Runs on every fresh creation, so web cookies from an earlier session never outlive a
            // new home screen.
            clearCookie();
            userDataChangeListener = new UserDataChangeListener() {
                @Override
                public void onUserDataChangeListener(int result, String errcode, HashMap<String, Object> info) {
                    // Refreshes the bottom-bar portrait only for result 11 or USER_CHANGED; the
                    // null check covers callbacks that arrive when the bar was never found.
                    if ((result == 11 || result == UserDataCenter.USER_CHANGED) && bottomBar != null) {
                        bottomBar.showPortrait();
                    }
                }
            };
            UserDataChangeListenerWrapper.addUserDataChangeListener(userDataChangeListener);
        }
    }

    /**
     * Kept in a field so onDestroy can remove the exact instance that onCreate added.
     */
    private UserDataChangeListener userDataChangeListener;

    /**
     * CookieSyncManager.createInstance has to come before getInstance; the final sync pushes the
     * cookie removal through to storage.
     */
    private void clearCookie() {
        CookieSyncManager.createInstance(getApplication());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    /**
     * The synchronous part creates mHallhomeLogic before anything else uses it and reads
     * showUpdate. The rest is posted to the decor view, so it runs on the UI thread after onCreate
     * returns. getUserBasicInfo is called directly after the post, so it starts before the posted
     * work.
     */
    private void doInitLogic()
    {
        ApiManager.getAccountApi().setLoginOutFlag(false);
        CtStatistics.customEvent("tcyapp_homeactivity_start", 0, null);
        mHallhomeLogic = new HallHomeLogic(mContext, getRequestTag());
        initActivityBg();
        showUpdate = getIntent().getBooleanExtra("showUpdate", false);

        HallPowerdialogManager.initPowerDialogList();

        mContext.getWindow().getDecorView().post(new Runnable()
        {
            @Override
            public void run()
            {

                // The order matters: initLoginSdk installs the login callback before initLoginInfo
                // fires its requests, and the friend listeners are added before any pay or coin
                // messages can be handled.
                mHallhomeLogic.checkTcyAppUpdate();
                initLoginSdk();
                registerFriendMsgListener();
                initLoginInfo();
                mHallhomeLogic.getPowerDialogBeanData();
                mHallhomeLogic.idCardAuthor();
                // 重置引擎运行标志
                ApiManager.getGameApi().resetIsRunning();
                // Receivers are registered inside the posted runnable, so broadcasts sent before
                // it runs are not received by this activity.
                registerBroadcasts();

                ApiManager.getHallApi().requestTinkerPatch();
                ApiManager.getHallApi().checkReport();

                HallModuleRequestManager.getShareInfo(getRequestTag());
                mHallhomeLogic.initNoticeData();
                // Posting again puts the push jump after the rest of this runnable, so the
                // receivers and dialogs below are set up first.
                if (pushDumpInfo != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            ApiManager.getHallApi().startActivityByPushJumpInfo(mContext ,pushDumpInfo,false);
                        }
                    });
                }
                ApiManager.getHallHomeApi().requestCommonAdvertisement();
                ApiManager.getHallHomeApi().showHallHomeDialog(HallHomeActivity.this);

               mHallhomeLogic.getQiandaoStatus(1);
                // Runs after showHallHomeDialog, so the tourist welcome competes in DialogUtil's
                // queue with the dialogs already offered.
                showUpdateDialog();

                registerEngineBroadcastReceiver();
                registerLocationBroadcastReceiver();


                PlaytogetherManager.getInstance().checkOpenByShare(HallHomeActivity.this);

                GameRecordManager.getInstance().cleanRecordFiles();

                registerSwitchRoomFromGameBroadCast();
                GameRequestManager.getInstance().uploadInstallAllAppsAndGames();


                GameUtils.startGameService(mContext);
            }
        });
        ApiManager.getProfileApi().getUserBasicInfo();
    }

    /**
     * commitAllowingStateLoss lets the fragment commit succeed even if state has already been
     * saved, at the cost of losing the transaction if the state is restored. The bottom bar is
     * handed to the BottomBarLogic singleton, which drops it again in onDestroy.
     */
    private void initGameAggregationUi() {
        fragment = new HomePageFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commitAllowingStateLoss();
        bottomBar = (GameAggregationBottomBar) findViewById(R.id.bottomBar);
        bottomBar.activity = mContext;
        BottomBarLogic.getInstance().setBottomBar(bottomBar);

    }

    private void initActivityBg() {
        HomePageBgManager.getInstance().initHomePageBgData();
    }

    public void resetActivityBg() {
    }

    /**
     * Adds the network, package, game-update, game-login and open-H5 receivers in one step.
     */
    private void registerBroadcasts()
    {
        registerPackageReceiver();
        registerGameLoginBroadCast();
        registerOpenXiaoyaoyouBroadcast();
    }

    /**
     * Local-only receiver: any broadcast with action "TAG_OPEN_H5_BY_HALLHOME" makes
     * mHallhomeLogic show the H5 page.
     */
    private void registerOpenXiaoyaoyouBroadcast() {
        showH5Receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mHallhomeLogic.showH5();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TAG_OPEN_H5_BY_HALLHOME");
        BroadcastManager.getInstance().registerLocalReceiver(this, showH5Receiver, intentFilter);
    }

    /**
     * Global receiver for share-based enter-room broadcasts; EnterRoomReceiver decides whether to
     * act on them.
     */
    private void registerEngineBroadcastReceiver()
    {
        IntentFilter enterRoomIntentfilter = new IntentFilter();
        enterRoomIntentfilter.addAction(BroadcastActions.TAG_ENTERROOM_BYSHARE_TOHALLHOME);
        enterRoomReceiver = new EnterRoomReceiver();
        BroadcastManager.getInstance().registerGlobalReceiver(this, enterRoomReceiver, enterRoomIntentfilter);
    }

    /**
     * The tourist welcome is offered only when the showUpdate extra is true, the account was
     * registered by one key, and the per-user flag (user id plus
     * "key_oneregister_showuser_dialog") is still false.
     */
    private void showUpdateDialog()
    {
        if (showUpdate)
        {
            if (ApiManager.getAccountApi().isRegisteredByOneKey()
                    && !HomeConfigManager.getInstance().getBooleanValue(
                    UserDataCenter.getInstance().getUserID() + "key_oneregister_showuser_dialog",false)) {
                // Priority 6 is passed to DialogBean; DialogUtil.needShowDialog decides from the
                // bean whether createDialog is called.
                DialogBean dialogBean = new DialogBean(DialogBean.DialogType.TOURIST_WELCOME, 6, mContext, true) {
                    @Override
                    public Dialog createDialog() {
                        return showTouristDialog(mContext);
                    }
                };
                if (DialogUtil.needShowDialog(dialogBean)) {
                    dialogBean.showDialog();
                }

                // Both flags are written whether or not DialogUtil allowed the dialog, so the
                // welcome is offered at most once per user id.
                HomeConfigManager.getInstance().setBooleanValue(UserDataCenter.getInstance().getUserID() + "key_oneregister_showuser_dialog", true);
                HomeConfigManager.getInstance().setBooleanValue("key_first_to_version" + UserDataCenter.getInstance().getUserID(), false);
            }
        }
    }

    /**
     * Runs at start-up and again 500 ms after a login callback with code 1. Agent info, happy
     * coin, uploads, third-party login, guest key and account-union checks always run. The area
     * fix, last-login time, goods, no-upgrade counter and friend login run only when
     * GameUtils.isPlatformActExists is false.
     */
    private void initLoginInfo()
    {
        HallModuleRequestManager.getAgentInfo(new HallModuleRequestManager.GetAgentInfoListener(),getRequestTag());
        mHallhomeLogic.requestHappyCoin();
        if (!GameUtils.isPlatformActExists())
        {
            // The area is re-requested only when an area object exists and its province is empty
            // or "00".
            if (UserDataCenter.getInstance().getUserArea() != null
                    && (TextUtils.isEmpty(UserDataCenter.getInstance().getUserArea().getProvince()) || UserDataCenter.getInstance().getUserArea().getProvince().equals("00")))
            {
                mHallhomeLogic.upadteUserArea();
            }
            ApiManager.getHallApi().setLastLoginTime(System.currentTimeMillis());
            getGoods();
            checkLoginNoUpgradeTimes();
            ApiManager.getFriendApi().friendLogin();
        }

        mHallhomeLogic.uploadMyInstallGame();
        mHallhomeLogic.uploadDownloadTimes();

        HallModuleRequestManager.checkThirdPartyLoginEnable(getRequestTag());
        ApiManager.getFriendApi().checkGuestKey();
        mHallhomeLogic.checkAccountUnionDialog();
    }

    /**
     * Refreshes Tongbao only while a positive user id is loaded, so a pay message that arrives
     * with no logged-in profile is ignored.
     */
    private FriendApi.PaySuccessMsgListener paySuccessMsgListener = new FriendApi.PaySuccessMsgListener() {
        @Override
        public void onRecieveMsg() {
            if(ProfileManager.getInstance().getUserProfile().getUserId() > 0 )
                HallModuleRequestManager.getTongbao(getRequestTag());
        }
    };

    /**
     * Same guard as paySuccessMsgListener, but it re-requests the happy coin balance.
     */
    private FriendApi.HappyCoinSuccessMsgListener happyCoinSuccessMsgListener = new FriendApi.HappyCoinSuccessMsgListener() {
        @Override
        public void onRecieveMsg() {
            if(ProfileManager.getInstance().getUserProfile().getUserId() > 0)
                mHallhomeLogic.requestHappyCoin();
        }
    };

    /**
     * Called from the start-up runnable; removeFriendMsgListener in onDestroy has to receive these
     * same field instances for the removal to match.
     */
    private void registerFriendMsgListener() {

        ApiManager.getFriendApi().addPaySuccessMsgListener(paySuccessMsgListener);
        ApiManager.getFriendApi().addHappyCoinSuccessMsgListener(happyCoinSuccessMsgListener);
    }

    private void removeFriendMsgListener() {
        ApiManager.getFriendApi().removePaySuccessMsgListener(paySuccessMsgListener);
        ApiManager.getFriendApi().removeHappyCoinSuccessMsgListener(happyCoinSuccessMsgListener);
    }

    /**
     * The "is_home_pause" flag is true while paused and false after onResume, so other modules can
     * read whether the home screen is in the foreground.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        GameLibraryConfigManager.getInstance().setBooleanValue("is_home_pause",true);
        if(window!=null)
        {
            window.dismiss();
            window = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs on every creation, including recreation, so pending share or H5 flags
        // are checked even when onCreate skipped its setup.
        checkNeedShowH5();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        ApiManager.getHallHomeApi().clearGamecardOperateMode();
        GameLibraryConfigManager.getInstance().setBooleanValue("is_home_pause",false);
        LogUtil.d("cdh hallhome onresume");
    }


    /**
     * Runs when an existing instance is brought forward with a new intent; the extras are read,
     * but only doOpenAppFunction acts.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        String selectPage = intent.getStringExtra("selectPage");
        boolean isFromFindGame = intent.getBooleanExtra("isFromFindGame", false);
        doOpenAppFunction();
    }

    /**
     * Handles only uritype 1 or 2 of SplashActivity.openAppFunction. The game is looked up by
     * abbreviation and must be installed. The request is cleared only after a launch, so one that
     * fails any check stays pending for the next call. Any exception is printed and swallowed.
     */
    public void doOpenAppFunction() {
        try{
            if (SplashActivity.openAppFunction != null) {

                if (SplashActivity.openAppFunction.uritype == 2 || SplashActivity.openAppFunction.uritype == 1) {
                    AppBean gameBean = GameCacheManager.getInstance().getAppCacheByAbbr(SplashActivity.openAppFunction.gameCode);
                    if (gameBean != null && GameUtils.isGameInstalled(gameBean)) {
                        // Launches when no update is needed, or when an update is needed but not
                        // marked overlooked. Example: update needed and overlooked gives true &&
                        // true, which is negated to false, so nothing launches.
                        if (!GameUtils.isGameNeedUpdate(gameBean) || !GameUtils.isGameUpdateOverLook(gameBean)) {//如果不是忽略更新才启动
                            // Games that support the open-room mode get a room created through
                            // PlaytogetherManager with the value 3; all others are opened directly
                            // with the same extString.
                            if(gameBean.supportGameMode(GameMode.MODE_OPEN_ROOM))
                                PlaytogetherManager.getInstance().createRoomFromH5(mContext, gameBean.appId,gameBean.gameAbbreviation,3,SplashActivity.openAppFunction.extString);
                            else
                                GameUtils.openGameFromH5(this,gameBean,SplashActivity.openAppFunction.extString);
                            SplashActivity.openAppFunction = null;
                        }
                    }
                }

            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void switchToNewFindGameFragment(int categoryId) {
    }

    /**
     * The callback does nothing once the activity is finishing, and acts only when the SDK game
     * app id equals the compared string and the platform activity is absent. Code 7 sends the user
     * to the launcher, exiting the process if that fails; code 5 exits the process at once.
     */
    protected void initLoginSdk()
    {
        ApiManager.getAccountApi().tcyPluginWrapperInit(this,new AccountApi.TcyPluginWrapperInitListener()
        {
            @Override
            public void onCallback(int code, String msg,Hashtable<String,String> params)
            {
                if(isFinishing()) return;
                if ("3003".equals(CT108SDKManager.getInstance().getAppInfo().getGameAppID()) && !GameUtils.isPlatformActExists()) {
                    if (code ==7) {
                        try {
                            Intent i = new Intent(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        } catch (Exception e) {
                            System.exit(0);
                        }
                    } else if (code == 5) {
                        System.exit(0);
                    }
                    LogUtil.d("thmthm code = " + code + " &msg = " + msg);
                    switch (code) {
                        case 1:
                            // Profile and user-info caches are cleared before the 500 ms delayed
                            // initLoginInfo, so that call rebuilds the data for the new session.
                            // The delay goes through mHandler, so onDestroy can cancel it.
                            ApiManager.getProfileApi().cleanData();
                            ApiManager.getProfileApi().cleanUserinfoData();
                            mHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    initLoginInfo();
                                    mHallhomeLogic.getGameSliverDialogData();
                                }
                            }, 500);

                            mHallhomeLogic.getQiandaoStatus(1);
                            break;
                        case 2:
                            mHallhomeLogic.uploadMyInstallGame();
                            mHallhomeLogic.uploadDownloadTimes();
                            break;
                        case 24:
                            // Code 24 only sets the global new-register flag; every code,
                            // including the ones without a case, then reaches
                            // checkRedPointWhenLoginCallback.
                            CtGlobalDataCenter.isNewregister = true;
                            break;
                        default:
                            break;
                    }
                    mHallhomeLogic.checkRedPointWhenLoginCallback(code);
                }
            }
        });
    }

    /**
     * Expects the map to hold "times" as Integer and "timeMills" as Long. It counts only users
     * without a bound phone, at most once per day: if the stored time is not on the same day as
     * now, the counter goes up and is saved with the current time. Example: stored 1 from
     * yesterday becomes 2 and the dialog appears; it appears again at 7 and 30.
     */
    private void checkLoginNoUpgradeTimes()
    {
        // 获取未升级用户登录的次数数据
        Map<String,Object> map = HallModuleDbManager.getUserLoginNoUpgradeTimes(ProfileManager.getInstance().getUserProfile().getUserId() +"");
        int times = (Integer) map.get("times");
        long timeMills = (Long) map.get("timeMills");
        if(!ProfileManager.getInstance().getUserIdentity().isMobilePhoneBound())
        {
            if(!DateFormatUtil.isInOneDay(timeMills,System.currentTimeMillis()))
            {
                times = times + 1;
                HallModuleDbManager.replaceUserLoginNoUpgradeTimes(ProfileManager.getInstance().getUserProfile().getUserId() +"",times,System.currentTimeMillis());
                if(times == 2 || times==7 || times == 30)
                {
                    // 弹升级窗口
                    showUpgradePhoneDialog(false);
                }
            }
        }
	}

    /**
     * The negative button and outside touch have empty handlers, and the back key dismisses the
     * dialog and consumes the event. The dialog is built first and wrapped in an ACCOUNT_UPDATE
     * bean of priority 6, and DialogUtil decides whether it is shown.
     */
    private void showUpgradePhoneDialog(boolean isOneKeyReg)
    {
        String title = getString(R.string.dialog_title_upgrade_account);
        String description = getString(R.string.dialog_tips_hope_upgrade);
        mUpdateAccountDialog = new HallAlertDialog.Builder(mContext)
        .setTitle(title)
        .setDescription(description)
        .setNegativeButton( getString(R.string.dialog_button_not_upgrade)
            , new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialogInterface, int i)
                {
                }
            })
            .setPositiveButton(getString(R.string.dialog_button_upgrade)
                , new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialogInterface, int i)
                {
                    EventUtil.onEvent("account_upgrade_account_dialog_onclick");
                    ApiManager.getAccountApi().openUpgradeAccountStep1(mContext);
                }
            })
            .setOutsideListener(new HallAlertDialog.OnTouchOutsideListener()
            {
                @Override
                public void onTouchOutside()
                {
                }
            })
            .create();
        mUpdateAccountDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialogInterface.dismiss();
                    return true;
                }else
                    return false;
            }
        });
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.ACCOUNT_UPDATE,6,mContext,true) {
            @Override
            public Dialog createDialog() {
                return mUpdateAccountDialog;
            }
        };
        if (!DialogUtil.needShowDialog(dialogBean))
            return;
        dialogBean.showDialog();
	}

    /**
     * On a location change, the profile menu and the find-game menus are requested again; both
     * callbacks are empty, so any use of the results happens elsewhere.
     */
    private void registerLocationBroadcastReceiver()
    {// 注册位置修改广播接收者
        mLocationBroadcastReceiver = new HomeBroadcastManager.LocationModifyBroadcastReceiver(new HomeBroadcastManager.LocationModifyListener()
        {

            @Override
            public void onLocationModify()
            {
                getProfileData();
                ApiManager.getHallApi().requestFindGameMenus(new HallApi.RequestFindGameListener() {
                    @Override
                    public void onGetMenus(List<FoundModule> menuList) {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });
        HomeBroadcastManager.getInstance().registerLocationModifyBroadcastReceiver(mLocationBroadcastReceiver);
    }

    /**
     * Public, so NetworkBroadcastReceiver and the location listener can trigger a refresh; both
     * callbacks are empty here.
     */
    public void getProfileData()
    {
        ApiManager.getProfileApi().getProfileMenu(new ProfileApi.ProfileMenuListener()
        {
            @Override
            public void onGetMenus()
            {

            }

            @Override
            public void onError()
            {

            }
        });
    }

    /**
     * Global receiver for the open-SDK action; GameLoginUserBroadcast re-logs in when the account
     * has changed.
     */
    private void registerGameLoginBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.uc108.mobile.gamecenter.TcyOpenSDK");
        gameLoginUserBroadcast = new GameLoginUserBroadcast();
        BroadcastManager.getInstance().registerGlobalReceiver(this, gameLoginUserBroadcast, intentFilter);
    }

    /**
     * When the last account saved by the account API differs from the current profile's user id,
     * the hall logs in again with that stored name and password, passing false.
     */
    public class GameLoginUserBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UserInfo info = ApiManager.getAccountApi().getLastUserInfo();
            if (info.getUserId() != ProfileManager.getInstance().getUserProfile().getUserId()) {
                mHallhomeLogic.login(info.getName(), info.getPassword(), false);
            }
        }
    }

    /**
     * Cleanup runs only for a non-recreated instance, mirroring onCreate. Requests tagged with
     * this activity are cancelled and the friend listeners removed inside one try block, so a
     * failure there is printed and the rest of the cleanup still runs. Both handlers are then
     * emptied, so no delayed runnable touches the destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(!isRecreate)
        {
            startWebHandler.removeCallbacksAndMessages(null);
            try
            {
                RequestManager.getInstance().cancelAll(getRequestTag());
                removeFriendMsgListener();

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            if(mHandler!=null)
            {
                mHandler.removeCallbacksAndMessages(null);
            }

            BottomBarLogic.getInstance().removeBottomBar();
            UserDataChangeListenerWrapper.removeUserDataChangeListener(userDataChangeListener);
        }
    }

    /**
     * The first connectivity broadcast only records the state in initialStatus, which starts as
     * null. The profile menu is refreshed once, and only if that first state was offline and a
     * later broadcast reports online. Example: null then false, later true, so getProfileData runs
     * and needInit becomes false. If the first state is online, no refresh ever happens.
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {

        Boolean initialStatus;
        boolean needInit=true;
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean status = false;
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // A network counts as connected only when an active network exists and reports
                // itself available.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    status = true;
                }
                if(initialStatus==null) {
                    initialStatus = status;
                } else {
                    if(!initialStatus&&status&&needInit){

                        getProfileData();
                        needInit = false;
                    }
                }
            }
        }

    };

    /**
     * Despite its name, this also registers the network receiver and the game-resource update
     * receiver; all three are registered through the shared broadcast managers with this activity.
     */
    private void registerPackageReceiver()
    {
        // 注册大厅主动监听网络连接广播
        mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastManager.getInstance().registerGlobalReceiver(this,mNetworkBroadcastReceiver,netIntentFilter);

        // 注册游戏安装、卸载广播
        mPackageBroadcastReceiver = new PackageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added, replaced and removed broadcasts carry a package: URI, so without this
        // scheme the filter would match none of them.
        intentFilter.addDataScheme("package");
        BroadcastManager.getInstance().registerGlobalReceiver(this, mPackageBroadcastReceiver, intentFilter);

        // 注册游戏资源更新广播
        mGameUpdateReceiver = new HomeBroadcastManager.HallGameUpdateBroadcastReceiver(new HomeBroadcastManager.HallGameUpdateListener()
        {
            @Override
            public void onGameUpdate(Intent intent,BroadcastReceiver receiver)
            {
            }
        });
        HomeBroadcastManager.getInstance().registerGameUpdateBroadcastReceiver(this,
            mGameUpdateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * A visible guide overlay is hidden first. Otherwise nothing happens while the fragment
     * reports an open popup. With no popup, killByTinkerPatch forces exit(); a NORMAL aggregation
     * type sends the user to the launcher, falling back to exit() if that fails; any other type
     * hands off to the protocol exit.
     */
    @Override
    public void onBackPressed()
    {
        if(rlGuide!=null&&rlGuide.getVisibility()==View.VISIBLE){
            rlGuide.setVisibility(View.GONE);
        }else if (!fragment.isPopupWindowShow()){
            if (killByTinkerPatch) {
                exit();
            } else {
                if (ApiManager.getGameAggregationApi().getAggregationType() == AggregationType.NORMAL) {
                    try {
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        startActivity(i);
                    } catch (Exception e) {
                        exit();
                    }
                } else {
                    AppProtocol.getInstance().exit();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Rect rect = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Downloads are paused before the activities are finished and the hall API exits, so no
     * transfer is left running.
     */
    public void exit()
    {
        GameDownloadManager.getInstance().pauseAll();
        exitAllActivity();
        ApiManager.getHallApi().exit();
    }

    private void getGoods()
    {
        HallModuleRequestManager.getGoods(new MyGiveGoodsListener(),getRequestTag());
    }

    /**
     * Goods types 1 to 4 are stored as flower, Tongbao, Duihuanquan and happy coin counts for the
     * current user; other types are ignored, and types 1 to 3 are cast to int. Both the success
     * and error paths schedule addFlower 2 s later when isFirstLogin is true, so the first-login
     * flower does not depend on the goods result.
     */
    class MyGiveGoodsListener extends HallModuleRequestManager.GetGoodsListener
    {

        @Override
        public void onResult(List<UserGoods> userGoodses)
        {
            for (UserGoods good : userGoodses)
            {
                if(good.getGoodsType() == 1)
                {
                    // 直接写
                    ApiManager.getProfileApi().setFlowerNumber(ProfileManager.getInstance().getUserProfile().getUserId(),(int)good.getNumber());

                }else if(good.getGoodsType()==2)
                {
                    ApiManager.getProfileApi().setTongbaoNumber(ProfileManager.getInstance().getUserProfile().getUserId(),(int)good.getNumber());
                }else if(good.getGoodsType() ==3)
                {
                    ApiManager.getProfileApi().setDuihuanquanNumber(ProfileManager.getInstance().getUserProfile().getUserId(),(int)good.getNumber());
                } else if (good.getGoodsType() == 4) {
                    // NumberFormat uses the default locale; with grouping off, 1234567.0 is
                    // formatted as "1234567", not "1,234,567". Fractions keep up to three digits
                    // by default.
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setGroupingUsed(false);
                    String hlbTotal = nf.format(good.getNumber());
                    String hlbCanGive = nf.format(good.getDonateNumber());
                    ApiManager.getProfileApi().setHappyCoinNumberTotal(ProfileManager.getInstance().getUserProfile().getUserId(),hlbTotal);
                    ApiManager.getProfileApi().setHappyCoinNumberCanGive(ProfileManager.getInstance().getUserProfile().getUserId(),hlbCanGive);
                }
            }
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mHallhomeLogic.isFirstLogin()) {
                        addFlower();
                    }
                }
            }, 2000);
        }

        @Override
        public void onError(String string)
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(mHallhomeLogic.isFirstLogin())
                    {
                        addFlower();
                    }
                }
            },2000);
        }
    }


    /**
     * 赠送鲜花列表回调
     */
    class AddFlowerListener extends HallModuleRequestManager.AddFlowerListListener {

        /**
         * On success the returned number is added to the locally stored flower count, today's date
         * is saved under "KEY_SIGN_TIME" plus the user id, a show-flower broadcast is sent, and
         * setTag(true) records the user. On failure the date is saved only when the message equals
         * the localized already-signed-in text.
         */
        @Override
        public void onResult(boolean successed, int number, String message) {


            LogUtil.txtd("HMT addFlower onResult result = " + successed + " number = " + number + "message = " + message);
            Date currDate = new Date();
            // The date is kept as an eight-digit year-month-day string in the device time zone, so
            // any two calls on the same local day store the same value.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String nowTime = dateFormat.format(currDate);
            int id = ProfileManager.getInstance().getUserProfile().getUserId();
            if (successed) {
                int flowerNumber = ApiManager.getProfileApi().getFlowerNumber(id);
                ApiManager.getProfileApi().setFlowerNumber(id, flowerNumber + number);
                HomeConfigManager.getInstance().setStringValue("KEY_SIGN_TIME" + id, nowTime);
                mHallhomeLogic.sendShowFlowerBroadcast();
                setTag(true);
            } else {
                if (message.equals(getString(R.string.message_have_sign_in))){
                    HomeConfigManager.getInstance().setStringValue("KEY_SIGN_TIME" + id, nowTime);
                }
            }
        }


        @Override
        public void onError(String apiName) {
            // Each error retries 2 s later through mHandler; requestNumber is increased after each
            // retry and the check stops them at three, and onDestroy cancels any pending retry.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (requestNumber <3) {
                        addFlower();
                        requestNumber++;
                    }
                }
            }, 2000);
        }
    }

    /**
     * The user id is sent as a string and the request is tagged with this activity, so onDestroy's
     * cancelAll also drops it.
     */
    private void addFlower()
    {
        HallModuleRequestManager.addFlowerNumber(new AddFlowerListener(), ProfileManager
                .getInstance().getUserProfile().getUserId() + "", getRequestTag());
    }

    public boolean getTag()
    {
        return showTips;
    }

    /**
     * Saves the current user id with the flag, so isTheSameUser can tell whether showTips was set
     * for the profile loaded now.
     */
    public void setTag(boolean mtag)
    {
        showTips = mtag;

        currentUserid = ProfileManager.getInstance().getUserProfile().getUserId();
    }

    public boolean isTheSameUser()
    {
        return currentUserid == ProfileManager.getInstance().getUserProfile().getUserId();
    }

    public boolean currentFragmentIsHomePage() {
        return true;
    }

    public void setProfileRedPoint(boolean show, String type)
    {
        RedPointUtil.setRedpointNormalShow(show, type);
    }

    /**
     * Any TAG_SETGAME_QUIT broadcast resets "KEY_FLAG_EXIT_ROOM" plus the current user id to
     * false.
     */
    private void registerSwitchRoomFromGameBroadCast(){
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BroadcastActions.TAG_SETGAME_QUIT);
        gameQuitBroadcast = new GameQuitBroadcast();
        BroadcastManager.getInstance().registerGlobalReceiver(this, gameQuitBroadcast, intentFilter);
    }

    public class GameQuitBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HomeConfigManager.getInstance().setBooleanValue("KEY_FLAG_EXIT_ROOM" + UserDataCenter.getInstance().getUserID(), false);
        }
    }

    /**
     * 游客提升账号弹框显示及其业务
     */
    private Dialog showTouristDialog(final Activity context)
    {
        // The tourist dialog shows the last account's id, name, password and the profile nickname,
        // each with a leading space. It is built non-cancelable, but the key listener below still
        // lets the back key dismiss it. Cancel only dismisses; upgrade opens step 1 of the account
        // upgrade and then dismisses.
        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.popupwindow_autoregister, null);
        Button cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
        Button updateBtn = (Button) contentView.findViewById(R.id.btn_update);

        TextView userId = (TextView) contentView.findViewById(R.id.tv_first_userid);
        TextView username = (TextView) contentView.findViewById(R.id.tv_first_username);
        TextView userpsw = (TextView) contentView.findViewById(R.id.tv_first_usepsw);
        TextView nickname = (TextView) contentView.findViewById(R.id.tv_first_nickname);

        UserInfo userinfo = ApiManager.getAccountApi().getLastUserInfo();
        userId.setText(" " + userinfo.getUserId());
        username.setText(" " + userinfo.getName());
        userpsw.setText(" " + userinfo.getPassword());
        nickname.setText(" "
                + ProfileManager.getInstance().getUserProfile().getNickName());

        mTouristDialog = new HallAlertDialog.Builder(context).setCancelable(false)
                .setContentView(contentView).create();
        mTouristDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialogInterface.dismiss();
                    return true;
                }else
                    return false;
            }
        });
        // 300毫秒后截图，保存到本地
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs 300 ms later so the dialog has been drawn before the screenshot is taken.
                // The JPEG goes to tcyPicture on external storage when it is mounted, otherwise
                // under the data directory, and is named after the user id.
                Bitmap bitmap = mHallhomeLogic.takeScreenShot(mTouristDialog);
                String dirPath;
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                {
                    dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "tcyPicture";
                }
                else
                {
                    dirPath = Environment.getDataDirectory().getAbsolutePath() + File.separator
                        + "data" + File.separator + "tcyPicture";
                }

                // The save and the media-store insert are in separate try blocks, so the insert is
                // still attempted when the file write fails.
                try
                {
                    File dir = new File(dirPath);
                    if (!dir.exists())
                    {

                        dir.mkdirs();
                    }
                    File file = new File(dir, "imageforPassword"
                        + UserDataCenter.getInstance().getUserID() + ".jpeg");

                    mHallhomeLogic.savePic(bitmap, file);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 保存到库
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.TITLE, "tcy");
                values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "description");
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN,
                    System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

                // This path is rebuilt from the same parts as the saved file, so the media-store
                // row points at that file only while both expressions stay the same.
                values.put(MediaStore.Images.ImageColumns.DATA, dirPath + File.separator
                    + "imageforPassword" + UserDataCenter.getInstance().getUserID() + ".jpeg");
                try
                {
                    context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, 300);

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mTouristDialog.dismiss();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ApiManager.getAccountApi().openUpgradeAccountStep1(context);
                mTouristDialog.dismiss();
            }
        });

        return mTouristDialog;
    }

    /**
     * Every activity result is forwarded to the hall API's QQ share handler, whatever its request
     * code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApiManager.getHallApi().shareQQOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Safe to call repeatedly: the null check and reset make later calls do nothing.
     */
    public void dismissTips() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    public void selectBottomBar() {
    }

    /**
     * location holds x at index 0 and y at index 1 and sets the folder image's left and top
     * margins. The stub is inflated only on the first call; a tap anywhere on the overlay hides it
     * again.
     */
    public void showGuide(Bitmap bitmap, int position, int[] location) {
        if (!showGuide) {
            ViewStub stubGuide = (ViewStub) findViewById(R.id.stub_guide);
            rlGuide = (RelativeLayout) stubGuide.inflate();
        }

        ImageView ivFolder = (ImageView) findViewById(R.id.iv_folder);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivFolder.getLayoutParams();
        params.topMargin = location[1];
        params.leftMargin = location[0];
        ivFolder.setLayoutParams(params);
        ivFolder.setImageBitmap(bitmap);

        setGuideView(bitmap, position, location);

        showGuide = true;
        rlGuide.setVisibility(View.VISIBLE);

        rlGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlGuide.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Positions 3, 7, 11 and so on use the right-hand guide image, anchored from the parent's
     * right edge. The tip offset is 59/200 of the decoded guide width. Example, left case: x=100,
     * bitmap width 80, guide width 400 gives 100 + 40 - 118 = 22. Right case with a 1080-pixel
     * screen and x=800: 1080 - 800 - 40 - 118 = 122.
     */
    private void setGuideView(Bitmap bitmap, int position, int[] location) {
        int guideWidth = 200; //原背景图宽度
        int guideRight = 59; //原向右偏移量
        ImageView ivGuide = (ImageView) findViewById(R.id.iv_guide);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivGuide.getLayoutParams();
        boolean useRight = false;
        if (position%4 == 3)
            useRight = true;

        Bitmap guide = BitmapFactory.decodeResource(getResources(), useRight ? R.drawable.guide_recent_right : R.drawable.guide_recent_left);


        if (!useRight) {
            params.leftMargin = (int) (location[0] + bitmap.getWidth() / 2 - (guideRight * 1f / guideWidth) * guide.getWidth());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = (int) (Utils.displayMetrics().widthPixels - location[0] - bitmap.getWidth() / 2 - (guideRight * 1f / guideWidth) * guide.getWidth());
        }
        // Subtracting the guide height places the guide image directly above the folder image's
        // top edge.
        params.topMargin = location[1] - guide.getHeight();

        ivGuide.setLayoutParams(params);
        ivGuide.setImageBitmap(guide);

    }

    /**
     * The null check covers calls made before initGameAggregationUi has created the fragment.
     */
    public void updateNoticeRedPoint(){
        if(fragment != null){
            fragment.updateNoticeRedPoint();
        }
    }

    /**
     * The share bean is acted on only when no dialog is showing or the showing dialog's priority
     * is 4 or higher; otherwise the broadcast is dropped. The 200 ms post goes through mHandler,
     * so onDestroy can cancel it.
     */
    class EnterRoomReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            final DeliverShareBean deliverShareBean = (DeliverShareBean) intent.getSerializableExtra("deliverShareBean");
            if (DialogUtil.getShowingDialogBean()==null || DialogUtil.getShowingDialogBean().getPriority() >= 4) {
                mHandler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        PlaytogetherManager.getInstance().doFromBroadcast(HallHomeActivity.this,deliverShareBean);
                    }
                },200);
            }

        }

    }

}
