/*
 * Runs the hall's home page: a pull-to-refresh list whose header holds a top banner switcher and
 * two activity grids, and whose footer holds a tip image. On view creation the cached banner list
 * and home rows are shown first. Then either the home data is requested, when the classic-mode
 * game list is already cached, or the full game list is fetched. Scrolling fades between two
 * toolbar variants. Several local receivers and one global receiver re-trigger those requests on
 * location changes, game-center updates, restored connectivity and download events. Resume, pause
 * and hide events start and stop GIF playback and the activity timer.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.download.DownloadTask;
import com.cymevo.m.ctthread.ThreadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.HomePageRow;
import com.cymevo.m.hallhomemodule.bean.NewYearHuoDong;
import com.cymevo.m.hallhomemodule.logic.CityDialogManager;
import com.cymevo.m.hallhomemodule.logic.HomeLocationAsyncTask;
import com.cymevo.m.hallhomemodule.logic.HomePageFragmentManager;
import com.cymevo.m.hallhomemodule.logic.NewUserTaskAnimManager;
import com.cymevo.m.hallhomemodule.logic.NewUserTaskManager;
import com.cymevo.m.hallhomemodule.logic.NewYearHuoDongManager;
import com.cymevo.m.hallhomemodule.request.HallModuleRequestManager;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.adapter.HomeHuodongAdapter;
import com.cymevo.m.hallhomemodule.ui.adapter.HomePageAdapter;
import com.cymevo.m.hallhomemodule.util.HomePageBgManager;
import com.cymevo.m.hallhomemodule.util.NicknameDialogUtil;
import com.cymevo.m.hallhomemodule.util.ScrollMessageUtil;
import com.cymevo.m.hallhomemodule.view.IHomePageFragment;
import com.cymevo.m.hallhomemodule.view.topvp.TopImagesSwitcher;
import com.cymevo.m.widgets.recyclerview.BackgroundScrollLayout;
import com.cymevo.m.widgets.recyclerview.SwipeRefreshRecyclerView;
import com.cymevo.m.widgets.recyclerview.layoutmanager.CtLinearLayoutManager;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.HallImageLoader;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.StringUtils;
import com.uc108.gamecenter.commonutils.utils.ToastUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.account.AccountApi;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hall.bean.HotKeyword;
import com.uc108.mobile.api.hallhome.bean.Advertisement;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.api.profile.bean.City;
import com.uc108.mobile.basecontent.BaseFragment;
import com.uc108.mobile.basecontent.listener.CustomClickListener;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.BannerLinePageIndicator;
import com.uc108.mobile.basecontent.widget.BannerViewPagerFixed;
import com.uc108.mobile.basecontent.widget.ConfirmButton;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;
import com.uc108.mobile.gamelibrary.bean.TcyTag;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.request.GameRequestManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements the plugin init callback through onCallback, and the home-page view contract through
 * the red-dot, nickname-dialog and search-text overrides below.
 */
public class HomePageFragment extends BaseFragment implements AccountApi.TcyPluginWrapperInitListener, IHomePageFragment {

    /*banner图，高宽比29:60*/


    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    /**
     * Banner pager inside the list header; it is sized by resetTopImageSwitcher and shown or
     * hidden by getHomePageData.
     */
    private TopImagesSwitcher topImageSwitcher;
    /**
     * Static so onDestroy can cancel the pending location lookup started by getHomeData; a newer
     * fragment instance overwrites the reference.
     */
    private static AsyncTask<Void, Integer, City> locationAsyncTask;
    /**
     * Cache key under which the last successfully loaded home rows are saved and read back on the
     * next view creation.
     */
    private static final String CACHE_HOMEPAGE_ROW = "homepage_row";
    private CtLinearLayoutManager ctLinearLayoutManager;

    private TextView mCityTV;
    private TextView mCityTVWhite;
    private TextView searchTv;
    private TextView searchTvWhite;
    private RelativeLayout mNewTaskRL;
    private LinearLayout request404Layout;
    private EmptyView emptyView;
    /**
     * Public and created in initUi; the null checks elsewhere cover calls that arrive before the
     * view exists.
     */
    public HomePageAdapter homePageAdapter;
    private BackgroundScrollLayout backgroundScrollLayout;
    private ConfirmButton retryBtn;
    private View statusBarView;
    private LinearLayout searchLl;
    private LinearLayout cityLl;

    private LinearLayout mToolbarLlParent;
    private LinearLayout mToolbarLl;
    private RelativeLayout mToolbarRlWhite;
    private RelativeLayout mToolbarRlBase;

    private LinearLayout searchOriginLL;
    private LinearLayout cityOriginLl;
    private LinearLayout friendOriginLl;
    private LinearLayout friendLl;
    private ImageView friendRedDotIv;
    private ImageView friendRedDotIvOrigin;
    private ImageView bottomTipsIV;

    private BroadcastReceiver clickBroadcastReceiver;
    private CacheHelper<List<HotKeyword>> mHotKeywordCacheHelper = new CacheHelper<List<HotKeyword>>();
    private GameBroadCastManager.UpdateGameCenterBroadCastReceiver mUpdateGameCenterBroadCastReceiver;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    private CancelModifyNicknameDialogReceiver cancelModifyNicknameDialogReceiver;
    private BroadcastReceiver mLocationBroadcastReceiver;
    private GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadBroadcastReceiver;

    private CacheHelper<List<Advertisement>> bannerCacheHelper = new CacheHelper<>();
    private boolean isTopBannerShowing = true;
    private static final String CACHE_FIRST_BANNER = "FirstBannerlist";
    /**
     * Banners currently shown; empty means the top switcher is collapsed, and the toolbar fading
     * in the scroll listener and setToolBarColor depend on this emptiness.
     */
    private List<Advertisement> firstBannerlist = new ArrayList<>();
    /**
     * Static and shared by every instance; written in onHiddenChanged and read to decide whether
     * the banner and the activity timer may start playing.
     */
    public static boolean isFragmentHidden = false;
    public static boolean isHaveShowTips = false;
    private RecyclerView huodongOneRecyclerView;
    private RecyclerView huodongTwoRecyclerView;
    private HomePageFragmentManager homePageFragmentManager;
    private HomeHuodongAdapter huodongOneAdapter;
    private HomeHuodongAdapter huodongTwoAdapter;
    private View newYearHuoDongView;

    /**
     * False while the fragment is hidden; showNickNameDialog only shows its dialog while this is
     * true.
     */
    private boolean isAviable = true;

    /**
     * Persists the rows list under CACHE_HOMEPAGE_ROW so showCacheData can render before the
     * network answers.
     */
    private CacheHelper<List<HomePageRow>> homePageRowCacheHelper = new CacheHelper<List<HomePageRow>>();

    /**
     * Last rows shown; emptiness decides between the full error page and a toast on a failed
     * request, and whether a game-center update refetches or just rebinds.
     */
    private List<HomePageRow> mHomePageRows;
    /**
     * The footer tip shows only when there are strictly more rows than this: 4 rows show it, 3
     * leave it invisible but still taking space.
     */
    private static final int BOTTOM_TIPS_VISIBLE_MIN_SIZE = 3;
    /**
     * banner图只有两张时的数量
     */
    private static final int BANNER_SIZE_TWO = 2;
    /**
     * Screen width in pixels; every header child is sized from it, so initHeaderSize must run
     * before initUi.
     */
    private int headerWidth;
    /**
     * Banner height derived from headerWidth by the 29:60 ratio in initHeaderSize.
     */
    private int headerHeight;
    private int statusBarHeight;
    /**
     * Spacer in the header that stands in for the banner's height under the toolbar when no banner
     * is shown.
     */
    private View topPaddingView;
    /**
     * False while a pull-to-refresh gesture is in progress; setRecycleViewOffset does nothing
     * until it is true again.
     */
    private boolean refreshFinished = true;
    /**
     * Tracks whether itemDecoration is currently attached to the list, so it is added and removed
     * at most once per visibility change.
     */
    private boolean hasItemDecoration;
    private ItemDecoration itemDecoration;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Created before the layout is inflated because onViewCreated calls into the manager right
        // away.
        homePageFragmentManager = new HomePageFragmentManager(this);
        return inflater.inflate(R.layout.fragment_homepage, container, false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header sizes must exist first, because initUi builds the layout params from headerWidth
        // and headerHeight.
        initHeaderSize();
        // Finds every view and creates the adapters; initListener and showCacheData below
        // dereference these fields, so the order cannot change.
        initUi(view);
        initListener();
        NewUserTaskManager.getInstance().getNewTaskEntry();
        initHuoDongBanner();
        // Renders cached banners and rows so the page is not blank while the network requests
        // below are in flight.
        showCacheData();
        homePageFragmentManager.showModifyNicknameDialog();
        registerBroadcastReceiver();
        homePageFragmentManager.initSearchKey(mContext);
        // With a cached classic game list the home rows can be requested at once; otherwise the
        // game list is fetched first and the update broadcast it sends leads back to the home
        // data.
        if (canGetRecomGameData()) {
            getHomeData(false, false);
        } else {
            getGameCenterData();
        }

    }

    /**
     * Hands the two activity grids and their adapters to the activity manager, which fills them
     * whenever new activity data arrives. Any exception thrown while filling them is printed and
     * dropped, so a bad payload leaves the grids as they were.
     */
    private void initHuoDongBanner() {
        NewYearHuoDongManager.getInstance().initHuoDong(new NewYearHuoDongManager.UpdateBannerListener() {
            @Override
            public void onUpdate(NewYearHuoDong[] newYearHuoDongs) {
                try {
                    NewYearHuoDongManager.getInstance().dealNewYearHuodongs(newYearHuoDongs, huodongOneRecyclerView, huodongTwoRecyclerView, huodongOneAdapter, huodongTwoAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initHeaderSize() {
        headerWidth = Utils.displayMetrics().widthPixels;
        // Integer arithmetic on the 29:60 ratio; a 1080-pixel-wide screen gives 1080 * 29 / 60 =
        // 522 before the dip2px term is subtracted.
        headerHeight = headerWidth * 29 / 60 - PxUtils.dip2px(0);
    }

    /**
     * Reads the two caches with callbacks, so the data appears whenever each cache answers;
     * neither read triggers a network request.
     */
    private void showCacheData() {
        bannerCacheHelper.openObject(CACHE_FIRST_BANNER, new CacheHelper.CacheListener<List<Advertisement>>() {
            @Override
            public void onRead(List<Advertisement> cachedBanners) {
                // An empty cached banner list is ignored, leaving the switcher as initUi left it.
                if (CollectionUtils.isNotEmpty(cachedBanners)) {
                    firstBannerlist = cachedBanners;
                    resetTopImageSwitcher(firstBannerlist);
                }
            }
        });
        homePageRowCacheHelper.openObject(CACHE_HOMEPAGE_ROW, new CacheHelper.CacheListener<List<HomePageRow>>() {
            @Override
            public void onRead(List<HomePageRow> cachedRows) {
                // A non-null but empty cached list is still applied and hides the loading and
                // error views.
                if (cachedRows != null) {
                    mHomePageRows = cachedRows;
                    homePageAdapter.setData(cachedRows);
                    emptyView.setVisibility(View.GONE);
                    request404Layout.setVisibility(View.GONE);
                    // Same footer rule as the network path: 5 cached rows show the tip, 2 hide it.
                    if (mHomePageRows != null && mHomePageRows.size() > BOTTOM_TIPS_VISIBLE_MIN_SIZE) {
                        bottomTipsIV.setVisibility(View.VISIBLE);
                    } else {
                        bottomTipsIV.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

    }

    /**
     * Requests the home rows and banner data, renders them, saves both to cache and ends the
     * pull-to-refresh. A location change reloads the background; otherwise the raw JSON goes to
     * the background manager.
     */
    private void getHomePageData(final boolean isFromLocationModify) {
        HallModuleRequestManager.getNewHomePageData(new HallModuleRequestManager.HomePageDataListener() {
            @Override
            public void onResult(JSONArray jsonArray, List<HomePageRow> homePageRows,
                                 List<HomePageCardItem.HomePageAdvertisement> homePageAdvertisements) {
                // The adapter is rebound and the list jumped back to the top before the header is
                // changed, so a refresh always starts from the first row.
                homePageAdapter.setData(homePageRows);
                swipeRefreshRecyclerView.scrollToPosition(0);

                if (homePageRows != null && homePageRows.size() > BOTTOM_TIPS_VISIBLE_MIN_SIZE) {
                    bottomTipsIV.setVisibility(View.VISIBLE);
                } else {
                    bottomTipsIV.setVisibility(View.INVISIBLE);
                }

                emptyView.setVisibility(View.GONE);
                request404Layout.setVisibility(View.GONE);
                // A banner is shown only when the first advertisement group, its first item and
                // that item's inner list are all non-empty; any gap takes the else branch.
                if (!CollectionUtils.isEmpty(homePageAdvertisements)
                        && !CollectionUtils.isEmpty(homePageAdvertisements.get(0).advertList)
                        && !CollectionUtils.isEmpty(homePageAdvertisements.get(0).advertList.get(0).advertList)) {
                    topImageSwitcher.setVisibility(View.VISIBLE);
                    firstBannerlist = dealAdvertisement(homePageAdvertisements);
                    resetTopImageSwitcher(firstBannerlist);
                    bannerCacheHelper.saveObject(CACHE_FIRST_BANNER, firstBannerlist);

                } else {
                    // With no banner, an empty list is cached so the next cold start also hides
                    // the switcher instead of showing stale banners.
                    firstBannerlist = new ArrayList<>();
                    topImageSwitcher.setVisibility(View.GONE);
                    topPaddingView.setVisibility(View.VISIBLE);
                    bannerCacheHelper.saveObject(CACHE_FIRST_BANNER, firstBannerlist);
                }

                // Remembered and cached only after a successful response; failed requests leave
                // the previous rows and cache untouched.
                mHomePageRows = homePageRows;
                homePageRowCacheHelper.saveObject(CACHE_HOMEPAGE_ROW, homePageRows);

                // A location change resets the activity background and reloads it through
                // loadBgUrl; a normal load lets the background manager parse the JSON instead.
                if (isFromLocationModify) {
                    //location Modify
                    ApiManager.getHallApi().resetActivityBg(mContext);
                    loadBgUrl();

                } else {
                    HomePageBgManager.getInstance().dealHomePageBgData(jsonArray);
                }
                if (swipeRefreshRecyclerView != null) {
                    swipeRefreshRecyclerView.refreshComplete();
                }

            }

            @Override
            public void onError(int code) {

                // The response may arrive after the fragment has left its activity, and getString
                // below needs it attached.
                if (mContext == null || !isAdded()) {
                    return;
                }

                // With nothing on screen the full error page replaces the loading view; with rows
                // already shown only a short network-error toast appears.
                if (CollectionUtils.isEmpty(mHomePageRows)) {
                    emptyView.setVisibility(View.INVISIBLE);
                    request404Layout.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showToast(getString(R.string.netError), Toast.LENGTH_SHORT);
                }

                if (swipeRefreshRecyclerView != null) {
                    swipeRefreshRecyclerView.refreshComplete();
                }
            }
        }, mContext.getRequestTag());
    }

    /**
     * Flattens the first advertisement group into one banner per item by taking each item's first
     * inner advert; groups after the first are ignored. Each item's inner list must hold at least
     * one entry, since get(0) is called on every one, while the caller checks only the first item.
     */
    private List<Advertisement> dealAdvertisement(List<HomePageCardItem.HomePageAdvertisement> homePageAdvertisements) {
        List<Advertisement> advertisements = new ArrayList<>();
        for (HomePageCardItem.HomePageItemAdvertisement homePageItemAdvertisement : homePageAdvertisements.get(0).advertList) {
            advertisements.add(homePageItemAdvertisement.advertList.get(0));
        }
        return advertisements;
    }

    /**
     * Binds the toolbar, error page and header views, and sizes the header children from
     * headerWidth. It creates the list adapter with the header and footer, sets up the new-user
     * task views, and installs a layout listener that keeps pull-to-refresh and the header offset
     * in step with the error page.
     */
    private void initUi(View view) {

        friendRedDotIv = (ImageView) view.findViewById(R.id.friend_iv);
        friendRedDotIvOrigin = (ImageView) view.findViewById(R.id.friend_iv_origin);
        friendLl = (LinearLayout) view.findViewById(R.id.friend_ll);
        friendOriginLl = (LinearLayout) view.findViewById(R.id.friend_ll_origin);

        initSwipeRefreshView(view);
        emptyView = (EmptyView) view.findViewById(R.id.emptyview);
        emptyView.setLoading(getString(R.string.loading));
        request404Layout = (LinearLayout) view.findViewById(R.id.ll_errorpage);
        retryBtn = (ConfirmButton) view.findViewById(R.id.btn_retry);
        statusBarView = view.findViewById(R.id.view_status_bar);
        statusBarHeight = Utils.getStatusBarHeight();
        // The status-bar spacer is only given the real status-bar height from KitKat on; below
        // that its layout height stays as inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(params);
        }

        mToolbarLlParent = (LinearLayout) view.findViewById(R.id.toolbar_ll_parent);
        mToolbarLl = (LinearLayout) view.findViewById(R.id.toolbar_ll);
        mToolbarRlWhite = (RelativeLayout) view.findViewById(R.id.toolbar_rl_origin);
        mToolbarRlBase = (RelativeLayout) view.findViewById(R.id.toolbar_rl);
        cityLl = (LinearLayout) view.findViewById(R.id.city_ll);
        cityOriginLl = (LinearLayout) view.findViewById(R.id.city_ll_origin);
        mCityTV = (TextView) view.findViewById(R.id.tv_vice_title);
        mCityTVWhite = (TextView) view.findViewById(R.id.tv_vice_title_origin);
        searchTv = (TextView) view.findViewById(R.id.tv_search_key);
        searchTvWhite = (TextView) view.findViewById(R.id.tv_search_key_origin);
        searchLl = (LinearLayout) view.findViewById(R.id.ll_search);
        searchOriginLL = (LinearLayout) view.findViewById(R.id.ll_search_origin);
        final CtSimpleDraweView bottomBannerIb = (CtSimpleDraweView) view.findViewById(R.id.igv_bottombanner);
        RelativeLayout newTaskParentRL = (RelativeLayout) view.findViewById(R.id.rl_new_task_parent);
        mNewTaskRL = (RelativeLayout) view.findViewById(R.id.rl_new_task);
        TextView newTaskRedPointTV = (TextView) view.findViewById(R.id.tv_new_task_red_point);
        TextView countDownTV = (TextView) view.findViewById(R.id.tv_new_task);

        // Inflated without a parent because the adapter adds it as the list header below; the
        // banner, activity grids and top spacer all live inside it.
        newYearHuoDongView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_new_year_banner_new, null);
        huodongOneRecyclerView = (RecyclerView) newYearHuoDongView.findViewById(R.id.recyclerview_huodong_one);
        huodongTwoRecyclerView = (RecyclerView) newYearHuoDongView.findViewById(R.id.recyclerview_huodong_two);
        topPaddingView = newYearHuoDongView.findViewById(R.id.view_toppadding);
        // Spacer height is the status bar plus 47 dp, the space the toolbar covers when there is
        // no banner.
        RelativeLayout.LayoutParams topPaddingparams = new RelativeLayout.LayoutParams(
                headerWidth, Utils.getStatusBarHeight()+PxUtils.dip2px(47));
        topPaddingView.setLayoutParams(topPaddingparams);

        // First activity grid is 3/10 of the width tall, for example 324 pixels on a
        // 1080-pixel-wide screen.
        RelativeLayout.LayoutParams huodongOneparams = new RelativeLayout.LayoutParams(
                headerWidth, headerWidth * 3 / 10);
        huodongOneRecyclerView.setLayoutParams(huodongOneparams);
        // Three columns with vertical scrolling disabled, so the grid never competes with the
        // outer list for scroll gestures.
        GridLayoutManager managerHuodongOne = new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        huodongOneRecyclerView.setLayoutManager(managerHuodongOne);
        huodongOneAdapter = new HomeHuodongAdapter(mContext, 1);
        huodongOneRecyclerView.setAdapter(huodongOneAdapter);
        // Footer view holding the tip image; its visibility is switched by the
        // BOTTOM_TIPS_VISIBLE_MIN_SIZE rule.
        View bottomTipsView = LayoutInflater.from(mContext).inflate(R.layout.layout_home_footer_tips, null);
        bottomTipsIV = (ImageView) bottomTipsView.findViewById(R.id.iv_bottom_tips);
        //home page 的banner
        topImageSwitcher = (TopImagesSwitcher) newYearHuoDongView.findViewById(R.id.widget_image_switcher);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                headerWidth, headerHeight);
        topImageSwitcher.setLayoutParams(headerParams);

        BannerViewPagerFixed viewPager = (BannerViewPagerFixed) topImageSwitcher.findViewById(R.id.topis_pager);
        BannerLinePageIndicator indicator = (BannerLinePageIndicator) topImageSwitcher.findViewById(R.id.topis_indicator);

        // Initialised with the same width and height as its layout params, then drawn once with
        // the current banner list, which is empty at this point unless set earlier.
        topImageSwitcher.initialize(mContext, viewPager, indicator, headerWidth, headerHeight, 0);
        resetTopImageSwitcher(firstBannerlist);

        // mHomePageRows is still null here; rows arrive later through setData from the cache or
        // the network.
        homePageAdapter = new HomePageAdapter(mHomePageRows, mContext);
        homePageAdapter.setFromStr("homepage");
        swipeRefreshRecyclerView.setAdapter(homePageAdapter);
        homePageAdapter.addHeader(newYearHuoDongView);

        // The footer is static content, so its holder binds nothing.
        homePageAdapter.addFootViewHolder(new BaseViewHolder(bottomTipsView) {
            @Override
            public void onBindViewHolder(Object obj) {

            }
        });
        // Second activity grid is 23/120 of the width tall, for example 1080 * 23 / 120 = 207
        // pixels.
        RelativeLayout.LayoutParams huodongTwoParams = new RelativeLayout.LayoutParams(
                headerWidth, headerWidth * 23 / 120);
        huodongTwoRecyclerView.setLayoutParams(huodongTwoParams);
        GridLayoutManager managerHuodongTwo = new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        huodongTwoRecyclerView.setLayoutManager(managerHuodongTwo);
        huodongTwoAdapter = new HomeHuodongAdapter(mContext, 2);
        huodongTwoRecyclerView.setAdapter(huodongTwoAdapter);
        // The new-user task entry and its animation share the same views, so both managers are
        // given the same parent, entry and bottom banner.
        NewUserTaskManager.getInstance().init(mContext, countDownTV,
                newTaskRedPointTV, newTaskParentRL, bottomBannerIb, mNewTaskRL);
        NewUserTaskAnimManager.getInstance().init(newTaskParentRL, mNewTaskRL, bottomBannerIb);
        if (null != request404Layout) {
            // Runs on every layout pass of the page: pull-to-refresh is disabled while the error
            // page is visible, and the header decoration is re-evaluated.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (swipeRefreshRecyclerView != null) {
                        if (request404Layout.getVisibility() == View.VISIBLE) {
                            swipeRefreshRecyclerView.setRefreshEnabled(false);
                        } else {
                            swipeRefreshRecyclerView.setRefreshEnabled(true);
                        }

                        setRecycleViewOffset();
                    }
                }
            });
        }

    }

    /**
     * 异步加载背景图
     */
    public void loadBgUrl() {
        // The background image is taken from the bitmap given to the listener and set on the UI
        // thread; only STATE_SUCCESS is handled.
        Uri imageUri = HomePageBgManager.getInstance().getHomePageUri();
        if (null != imageUri) {
            final String imageUrlStr = imageUri.toString();
            HallImageLoader.getInstance().loadImage(imageUrlStr, new CtImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(int state, String imageUri, View view,
                                              final Bitmap loadedImage, String errcode) {
                    if (state == HallImageLoader.STATE_SUCCESS) {
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                // The bitmap is checked again on the UI thread because it may have
                                // been recycled between the loader callback and this runnable.
                                if (loadedImage != null && !loadedImage.isRecycled()) {
                                    Bitmap bitmap = Bitmap.createBitmap(loadedImage);
                                    backgroundScrollLayout.getImageView().setImageBitmap(bitmap);
                                    // The bottom-right pixel of the image becomes both colours of
                                    // the scroll layout, so the area beyond the image blends with
                                    // its lower edge.
                                    int color = bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1);
                                    backgroundScrollLayout.setColors(color, color);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void initSwipeRefreshView(View view) {
        swipeRefreshRecyclerView = (SwipeRefreshRecyclerView) view.findViewById(R.id.swipeRefreshRecyclerView);
        backgroundScrollLayout = (BackgroundScrollLayout) view.findViewById(R.id.background);
        // The background layout follows the inner refreshable list so the background can move with
        // it.
        backgroundScrollLayout.setScrollingChild(swipeRefreshRecyclerView.getRefreshableView());

        // Called before the adapter exists; it only needs backgroundScrollLayout, which was found
        // just above.
        loadBgUrl();
        ctLinearLayoutManager = new CtLinearLayoutManager(getContext());
        swipeRefreshRecyclerView.setLayoutManager(ctLinearLayoutManager);
        // Posted to the main thread so the refresh control is enabled only after the current setup
        // pass has finished.
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshRecyclerView.setRefreshEnabled(true, true);
            }
        });
        swipeRefreshRecyclerView.setOnRefreshListener(new SwipeRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh also asks whether the game center needs an update, but is not
                // treated as a location change.
                refreshData(true, false);
                if (homePageAdapter != null) {
                    homePageAdapter.changeMyGameMode();
                }
            }
        });
        swipeRefreshRecyclerView.setOnRefreshStatusChangeListener(new SwipeRefreshRecyclerView.OnRefreshStatusChangeListener() {
            @Override
            public void onRefreshStatusChanged(View v, int currentStatus) {
                // STATUS_NORMAL shows the toolbar and marks the refresh as finished; any other status
                // hides the toolbar during the pull, unless the error page is showing.
                if (SwipeRefreshRecyclerView.STATUS_NORMAL == currentStatus) {
                    mToolbarLlParent.setVisibility(View.VISIBLE);
                    refreshFinished = true;
                } else {
                    if (request404Layout.getVisibility() != View.VISIBLE) {
                        mToolbarLlParent.setVisibility(View.INVISIBLE);
                        refreshFinished = false;
                    }
                }
            }
        });
        //滑动监听
        swipeRefreshRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Height and top of each adapter position recorded while it was the first visible
            // child; getScrollY sums these to estimate the total scroll distance.
            private SparseArray<ItemRecord> recordSp = new SparseArray<>();
            private int mCurrentFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The message codes sent here and below are passed through as they stand: one when
                // scrolling stops and one for each scroll direction.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ScrollMessageUtil.sendMsg(3);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy < 0) {
                    ScrollMessageUtil.sendMsg(2);
                } else if (dy > 0) {
                    ScrollMessageUtil.sendMsg(1);
                }

                mCurrentFirstVisibleItem = ctLinearLayoutManager.findFirstVisibleItemPosition();
                View firstView = ctLinearLayoutManager.getChildAt(0);
                if (firstView != null) {
                    // The record for the position is reused if present and updated with the
                    // child's current height and top.
                    ItemRecord itemRecord = recordSp.get(mCurrentFirstVisibleItem);
                    if (itemRecord == null) {
                        itemRecord = new ItemRecord();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    recordSp.append(mCurrentFirstVisibleItem, itemRecord);
                    //整个viewgroup的滚动高度
                    int scrollY = getScrollY(mCurrentFirstVisibleItem, recordSp);

                    //渐变值
                    int alpha = 0;

                    //滑多大距离之后显示多粗的白色背景
                    if (scrollY <= Utils.displayMetrics().heightPixels / 4) {
                        // Fades in over a quarter of the screen height; with 1920 pixels the
                        // quarter is 480, so a scrollY of 240 gives 255 * 240 / 480 = 127.
                        alpha = (int) (255f * scrollY / (Utils.displayMetrics().heightPixels / 4));
                    } else {
                        alpha = 255;
                    }
                    // The branch above already caps at 255; this keeps the value within the
                    // drawable alpha range if that calculation changes.
                    if (alpha > 255) {
                        alpha = 255;
                    }
                    // With no banner in white style the toolbar background keeps its own alpha;
                    // mutate stops the alpha change from reaching other users of the same drawable
                    // state.
                    if (CollectionUtils.isNotEmpty(firstBannerlist) || !CtGlobalDataCenter.isWhiteStyle) {
                        mToolbarLl.getBackground().mutate().setAlpha(alpha);
                    }
                    setToolBarColor(alpha);

                }
            }
        });
    }

    /**
     * Estimates how far the list has scrolled. It adds the recorded heights of every position
     * above the first visible one, then subtracts that item's top. For example, heights 500 and
     * 300 with item 2 at top -50 give 800 + 50 = 850. Positions never recorded as the first
     * visible child, as in a fast fling, add nothing.
     */
    private int getScrollY(int currentFirstVisibleItem, SparseArray<ItemRecord> recordSp) {
        int height = 0;
        for (int i = 0; i < currentFirstVisibleItem; i++) {
            ItemRecord itemRecord = recordSp.get(i);
            if (itemRecord != null) {
                height = height + itemRecord.height;
            }
        }
        ItemRecord itemRecord = recordSp.get(currentFirstVisibleItem);
        if (itemRecord == null) {
            itemRecord = new ItemRecord();
        }
        return height - itemRecord.top;
    }

    /**
     * Cross-fades two toolbar variants by the scroll alpha: the white one fades out while the base
     * one fades in past a threshold.
     */
    private void setToolBarColor(int alpha) {


        // No banner in white style: the base toolbar stays visible on the tab-bar colour and no
        // fading takes place.
        if (CollectionUtils.isEmpty(firstBannerlist) &&
                CtGlobalDataCenter.isWhiteStyle) {
            statusBarView.setBackgroundColor(getResources().getColor(R.color.color_tabbar));
            mToolbarRlBase.setVisibility(View.VISIBLE);
        } else {

            mToolbarRlWhite.setVisibility(View.VISIBLE);
            // White toolbar opacity is the inverse of alpha; at alpha 100 it is (255 - 100) / 255,
            // about 0.61.
            mToolbarRlWhite.setAlpha((255 - alpha) / 255f);
            // Above 205 the base toolbar appears at alpha / 255; at 230 that is about 0.90 while
            // the white one is about 0.10. At or below 205 the base toolbar is hidden and the
            // status bar is transparent.
            if (alpha > 205) {
                if (CtGlobalDataCenter.isWhiteStyle) {
                    statusBarView.setBackgroundColor(getResources().getColor(R.color.color_tabbar));
                } else {
                    statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                mToolbarRlBase.setVisibility(View.VISIBLE);
                mToolbarRlBase.setAlpha(alpha / 255f);
            } else {
                statusBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
                mToolbarRlBase.setVisibility(View.INVISIBLE);
            }


        }


    }

    /**
     * Walks the view tree depth first, setting the given value on every descendant, including
     * nested groups themselves; a null or childless group is left alone.
     */
    private void setChildViewAlpha(ViewGroup viewGroup, int alpha) {
        if (null == viewGroup) {
            return;
        }
        final int count = viewGroup.getChildCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                setChildViewAlpha((ViewGroup) view, alpha);
            }
            view.setAlpha(alpha);
        }
    }

    /**
     * 记录当前需要记录的 item 对象
     */
    class ItemRecord {
        /**
         * 当前 item 高度
         */
        int height = 0;
        /**
         * 当前 item top 属性值 ， 即滑动轨迹
         */
        int top = 0;
    }


    /**
     * All clickable views share one listener that dispatches on view id; the field initializer
     * runs at construction, so it is already set when this runs from onViewCreated.
     */
    private void initListener() {
        cityLl.setOnClickListener(customClickListener);
        cityOriginLl.setOnClickListener(customClickListener);
        searchLl.setOnClickListener(customClickListener);
        searchOriginLL.setOnClickListener(customClickListener);
        friendLl.setOnClickListener(customClickListener);
        friendOriginLl.setOnClickListener(customClickListener);
        mNewTaskRL.setOnClickListener(customClickListener);
        retryBtn.setOnClickListener(customClickListener);
        bottomTipsIV.setOnClickListener(customClickListener);

    }

    /**
     * Any activity result re-queries the new-user task entry so its state reflects what happened
     * in the started screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NewUserTaskManager.getInstance().getNewTaskEntry();
    }

    /**
     * Only callback type 1 re-queries the new-user task entry, and only while the fragment is
     * attached.
     */
    @Override
    public void onCallback(int calllbackType, String msg, Hashtable<String, String> params) {
        if (isAdded() && calllbackType == 1) {
            NewUserTaskManager.getInstance().getNewTaskEntry();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homePageFragmentManager != null) {
            homePageFragmentManager.onResume();
        }
        // The activity timer restarts only when the fragment is not hidden, matching dealHidden
        // which stops it.
        if (!isFragmentHidden)
            NewYearHuoDongManager.getInstance().restartTimter();
        if (homePageAdapter != null) {
            // Same refresh of download states as the game-center update event, so states changed
            // while paused are redrawn.
            homePageAdapter.updateDownloadStatus("", false);
            homePageAdapter.changeMyGameMode();
        }
        startGif();
    }

    @Override
    public void onPause() {
        // The timer and GIF playback stop on every pause, hidden or not.
        super.onPause();
        if (homePageFragmentManager != null) {
            homePageFragmentManager.onPause();
        }
        NewYearHuoDongManager.getInstance().stopTimer();
        stopGif();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.i("zht111", "HomeGamePage hidden: " + hidden);
        // Updated before the show or hide handling so later banner resets see the new state.
        isFragmentHidden = hidden;
        if (hidden) {
            dealHidden();
            stopGif();
        } else {
            dealAppear();
            startGif();
        }
        super.onHiddenChanged(hidden);
    }

    private void startGif() {
        if (huodongOneAdapter != null) {
            huodongOneAdapter.startGif();
        }
        if (huodongTwoAdapter != null) {
            huodongTwoAdapter.startGif();
        }
        if (homePageAdapter != null) {
            homePageAdapter.startGif();
        }
    }

    private void stopGif() {
        if (huodongOneAdapter != null) {
            huodongOneAdapter.stopGif();
        }
        if (huodongTwoAdapter != null) {
            huodongTwoAdapter.stopGif();
        }
        if (homePageAdapter != null) {
            homePageAdapter.stopGif();
        }
    }


    /**
     * Marks the page unavailable for the nickname dialog and stops the activity timer.
     */
    private void dealHidden() {
        isAviable = false;
        NewYearHuoDongManager.getInstance().stopTimer();
    }

    /**
     * On reappearing, may show the city-intervention dialog when no city was chosen and the choice
     * is not ignored, and the location-fail dialog when no city is known. Each dialog also needs
     * its stored flag set and the dialog gate to allow it. Once the condition no longer holds, the
     * flag is cleared so the dialog is not offered again.
     */
    private void dealAppear() {
        isAviable = true;
        if (TextUtils.isEmpty(ApiManager.getProfileApi().getLastChoiceCity())
                && !ApiManager.getProfileApi().getIsIgnoreDituiCity()) {
            if (HomeConfigManager.getInstance().getBooleanValue("need_show_change_city")) {

                DialogBean dialogBean = new DialogBean(DialogBean.DialogType.CITY_INTERVENE, 6, mContext, true) {
                    @Override
                    public Dialog createDialog() {
                        return CityDialogManager.getInstance().showChangeCityDialog(mContext);
                    }
                };
                if (DialogUtil.needShowDialog(dialogBean)) {
                    dialogBean.showDialog();
                }
            }
        } else {
            HomeConfigManager.getInstance().setBooleanValue("need_show_change_city", false);
        }
        if (CollectionUtils.isEmpty(ApiManager.getProfileApi().getShowCity())) {
            if (HomeConfigManager.getInstance().getBooleanValue("need_show_location_fail")) {
                DialogBean dialogBean = new DialogBean(DialogBean.DialogType.LOCATION_FAIL, 6, mContext, true) {
                    @Override
                    public Dialog createDialog() {
                        return CityDialogManager.getInstance().showLocationFailDialog(mContext);
                    }
                };
                if (DialogUtil.needShowDialog(dialogBean)) {
                    dialogBean.showDialog();
                }
            }
        } else {
            HomeConfigManager.getInstance().setBooleanValue("need_show_location_fail", false);
        }
        NewYearHuoDongManager.getInstance().restartTimter();
    }


    private void getHomeData(final boolean needGetGameCenterStatus, final boolean isFromLocationModify) {
        if (needGetGameCenterStatus) {
            getGameCenterStatus();
        }
        List<String> cityList = ApiManager.getProfileApi().getShowCity();
        if (CollectionUtils.isNotEmpty(cityList)) {
            CityDialogManager.getInstance().initChangeCityDialog(mContext);

            // The show-city list holds the city and, when present, a district: two entries pass
            // both, one entry passes an empty district.
            if (cityList.size() > 1) {
                getHomeDataByLocation(cityList.get(0), cityList.get(1), isFromLocationModify);
            } else {
                getHomeDataByLocation(cityList.get(0), "", isFromLocationModify);
            }
        } else {
            // No known city: the location lookup task is started with this fragment and kept in
            // the static field so onDestroy can cancel it.
            locationAsyncTask = new HomeLocationAsyncTask(this);
            locationAsyncTask.execute();
        }
    }

    /**
     * Public so the location lookup can continue the load once it has a city. It returns without
     * work when the fragment is detached, since the text views and resources below need it
     * attached.
     */
    public void getHomeDataByLocation(String city, String district, boolean isFromLocationModify) {
        if (!isAdded()) {
            return;
        }
        String displayCity = ApiManager.getProfileApi().getDisplayCurrentCity(city, district);

        // An empty display city falls back to the country label in both toolbar variants.
        if (!TextUtils.isEmpty(displayCity)) {
            mCityTV.setText(StringUtils.editCityName(displayCity));
            mCityTVWhite.setText(StringUtils.editCityName(displayCity));
        } else {
            mCityTV.setText(getString(R.string.country));
            mCityTVWhite.setText(getString(R.string.country));
        }

        getHomePageData(isFromLocationModify);
    }

    /**
     * Fetches the full game list. On success it only announces the update as a local broadcast on
     * the UI thread and does not request home rows itself. On failure it ends the refresh and
     * shows the error page when no rows are on screen.
     */
    private void getGameCenterData() {
        GameRequestManager.getInstance().getListAllGame(new GameRequestManager.AbstractListGameCenterListener() {
            @Override
            public void onResult(List<AppBean> result, String updateTime, List<TcyTag> gameCategoryList, List<TcyTag> openRoomGameCategoryList) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GameBroadCastManager.ACTION_GAME_CENTER_UPDATE);
                        BroadcastManager.getInstance().sendLocalBroadcast(intent);
                    }
                });

            }

            @Override
            public void onError(int statusCode, String error) {
                // Same detachment guard as the home-data error path, because the views and context
                // below may already be gone.
                if (mContext == null || !isAdded()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    public void run() {
                        if (swipeRefreshRecyclerView != null) {
                            swipeRefreshRecyclerView.refreshComplete();
                        }
                        if (CollectionUtils.isEmpty(mHomePageRows)) {
                            request404Layout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }, getRequestTag(), false);
    }

    public void getGameCenterStatus() {
        GameRequestManager.getInstance().getGameCenterStatus(new GameRequestManager.AbstractGameCenterStatusListener() {
            @Override
            public void onResult(boolean needUpdate) {
                if (needUpdate) {
                    // When an update is reported, the full game list is re-requested one second
                    // later.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            GameRequestManager.getInstance().getListAllGame(false, true);
                        }
                    }, 1000);
                }
            }
        }, getRequestTag());
    }

    /**
     * The cached classic-mode game list decides whether home rows can be requested directly or the
     * game list must be fetched first.
     */
    private boolean canGetRecomGameData() {
        return GameCacheManager.getInstance().isGameListNotEmpty(GameMode.MODE_CLASSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationAsyncTask != null) {
            locationAsyncTask.cancel(true);
        }
        // Cleared after cancelling so a stale task is not cancelled again by a later instance.
        locationAsyncTask = null;
    }

    /**
     * Each receiver is registered with this fragment; the order carries no dependency between
     * them.
     */
    private void registerBroadcastReceiver() {
        registerLocationBroadcastReceiver();
        registerUpdateGameCenterBroadcastReceiver();
        registerNetworkBroadcastReceiver();
        registerNicknameBroadcastReceiver();
        registerDownloadBrodacastReceiver();
        registerClickBroadcastReceiver();
    }

    /**
     * A tap broadcast from anywhere refreshes the my-game mode and hides any game tips in the
     * list.
     */
    private void registerClickBroadcastReceiver() {
        IntentFilter clickIntentFilter = new IntentFilter();
        clickIntentFilter.addAction("tag_everywhere_click");
        clickBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(homePageAdapter != null) {
                    homePageAdapter.changeMyGameMode();
                    homePageAdapter.hideGameTips();
                }
            }
        };
        BroadcastManager.getInstance().registerLocalReceiver(this, clickBroadcastReceiver, clickIntentFilter);
    }

    /**
     * @注释：注册修改昵称弹框广播
     */
    private void registerNicknameBroadcastReceiver() {
        // A cancel broadcast dismisses the nickname dialog held by the dialog helper.
        IntentFilter nicknameIntentfilter = new IntentFilter();
        nicknameIntentfilter.addAction(BroadcastActions.TAG_CANCEL_MODIFYNICKNAME_DIALOG);
        cancelModifyNicknameDialogReceiver = new CancelModifyNicknameDialogReceiver();
        BroadcastManager.getInstance().registerLocalReceiver(this, cancelModifyNicknameDialogReceiver, nicknameIntentfilter);
    }

    /**
     * @注释：注册地理监听广播
     */
    private void registerLocationBroadcastReceiver() {
        // A location-change broadcast refreshes as a location change, which also resets and
        // reloads the page background.
        mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshData(true, true);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.TAG_LOCATION_MODIFY);
        BroadcastManager.getInstance().registerLocalReceiver(this, mLocationBroadcastReceiver, intentFilter);
    }

    /**
     * With a cached classic game list, requests the activity banners and then the home data;
     * otherwise fetches the game list, whose update broadcast continues the chain.
     */
    private void refreshData(boolean needGetGameCenterStatus, boolean isFromLocationModify) {
        if (canGetRecomGameData()) {
            NewYearHuoDongManager.getInstance().requestHuoDong();
            getHomeData(needGetGameCenterStatus, isFromLocationModify);
        } else {
            getGameCenterData();
        }
    }

    /**
     * @注释：注册游戏中心更新监听广播
     */
    private void registerUpdateGameCenterBroadcastReceiver() {
        // After a game-center update an empty page fetches home data and activities, while a
        // filled page rebinds its rows so game states are redrawn.
        mUpdateGameCenterBroadCastReceiver = new GameBroadCastManager.UpdateGameCenterBroadCastReceiver(new GameBroadCastManager.UpdateGameCenterListener() {
            @Override
            public void onUpdateGameCenter() {
                if (CollectionUtils.isEmpty(mHomePageRows)) {
                    getHomeData(false, false);
                    NewYearHuoDongManager.getInstance().requestHuoDong();
                } else {
                    homePageAdapter.setData(mHomePageRows);
                }
            }
        });
        GameBroadCastManager.getInstance().registerUpdateGameCenterBroadcastReceiver(this, mUpdateGameCenterBroadCastReceiver);
    }

    /**
     * 监听网络变化广播
     */
    private void registerNetworkBroadcastReceiver() {
        // Registered globally rather than locally because connectivity changes are system
        // broadcasts.
        mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastManager.getInstance().registerGlobalReceiver(this, mNetworkBroadcastReceiver, intentFilter);
    }

    /**
     * 监听网络变化
     */
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        /**
         * Status seen on the first broadcast; null until then and never changed afterwards.
         */
        Boolean initialStatus;
        /**
         * Ensures the connectivity-driven refresh happens at most once per receiver.
         */
        boolean needInit = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean status = false;
                //获取连接管理器类
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取活动的网络连接信息
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Connected means an active network that reports itself available; no active
                // network counts as offline.
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    status = true;
                }
                // The first broadcast only records the starting status. A refresh runs only when
                // that starting status was offline and a later broadcast reports online; starting
                // online never triggers one.
                if (initialStatus == null) {
                    initialStatus = status;
                } else if (!initialStatus && status && needInit) {
                    refreshData(false, false);
                    needInit = false;
                }

            }
        }
    }


    /**
     * 修改昵称弹框取消监听广播
     */
    class CancelModifyNicknameDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissal goes through the dialog helper, which holds the dialog it created.
            NicknameDialogUtil.dismissDialog();
        }
    }

    /**
     * Shared handler for every clickable view. City, search and friend each have a twin in the two
     * toolbar variants, so each branch accepts both ids.
     */
    private CustomClickListener customClickListener = new CustomClickListener() {
        @Override
        protected void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.city_ll || id == R.id.city_ll_origin) {
                ApiManager.getProfileApi().showChooseLocationActivity(getActivity(),
                        "");
                EventUtil.onEvent("homepage_location_click");
            } else if (id == R.id.ll_search || id == R.id.ll_search_origin) {
                ApiManager.getHallApi().showGameSearchActivity(mContext,
                        "homepage_search");
                EventUtil.onEvent("homepage_search_click");
            } else if (id == R.id.friend_ll || id == R.id.friend_ll_origin) {
                homePageFragmentManager.onFriendButtonClicked(getActivity());
                EventUtil.onEvent("homepage_news_click");
            } else if (id == R.id.btn_retry) {
                request404Layout.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setLoading(mContext.getString(R.string.loading));
                refreshData(true, false);
            } else if (id == R.id.rl_new_task) {
                EventUtil.onEvent("event_click_task_rukoudianji");
                // The fragment is passed along so the task screen can report back, after which the
                // task entry is re-queried.
                ApiManager.getProfileApi().showFresherTaskActivity(mContext, HomePageFragment.this);
            } else if (id == R.id.iv_bottom_tips) {
                // The source string is passed as it stands.
                ApiManager.getHallApi().showHallhomeActivity(mContext, "Fyxk", false);
            }

        }
    };

    @Override
    public void showFriendRedDot() {
        // Only the first view is checked; both dots are found together in initUi, so they are null
        // or set together.
        if (friendRedDotIv != null) {
            friendRedDotIv.setVisibility(View.VISIBLE);
            friendRedDotIvOrigin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFriendRedDot() {
        if (friendRedDotIv != null) {
            friendRedDotIv.setVisibility(View.INVISIBLE);
            friendRedDotIvOrigin.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showNickNameDialog() {
        // While hidden the request is dropped rather than deferred; the dialog gate can still
        // refuse it when shown.
        if (isAviable) {
            DialogBean dialogBean = new DialogBean(DialogBean.DialogType.MODIFY_NICKNAME, 6, mContext, false) {
                @Override
                public Dialog createDialog() {
                    return NicknameDialogUtil.showModifyUserNamePopupwindow(mContext);
                }
            };
            if (DialogUtil.needShowDialog(dialogBean)) {
                dialogBean.showDialog();
            }
        }
    }

    /** Back closes the open games folder first: true when there was one. */
    public boolean isPopupWindowShow() {
        // Returns false without touching anything when the adapter has not been created yet.
        return homePageAdapter != null && homePageAdapter.dismissFolder();
    }

    public void updateNoticeRedPoint() {
        if (homePageFragmentManager != null) {
            homePageFragmentManager.updateNoticeRedPoint();
        }
    }

    @Override
    public void setSearchTvText(String text) {
        // Both toolbar variants show the same search hint so the cross-fade does not change the
        // text.
        searchTv.setText(text);
        searchTvWhite.setText(text);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the city label on every start, so a city chosen in another screen shows when
        // the user returns.
        showTitleCity();
    }

    /**
     * @注释：修改头部标题城市
     */
    private void showTitleCity() {
        // Skipped before the view exists. Two entries build the display name from city and
        // district, and one entry uses the city as it is; both store the full name as the tag
        // before the label text is shortened. An empty list shows the country label and leaves the
        // tag as it was.
        if (mCityTV != null) {
            List<String> cityList = ApiManager.getProfileApi().getShowCity();
            if (CollectionUtils.isNotEmpty(cityList)) {
                if (cityList.size() > 1) {
                    String displayCity = ApiManager.getProfileApi().getDisplayCurrentCity(cityList.get(0), cityList.get(1));
                    mCityTV.setText(StringUtils.editCityName(displayCity));
                    mCityTV.setTag(displayCity);
                    mCityTVWhite.setText(StringUtils.editCityName(displayCity));
                } else {
                    mCityTV.setText(StringUtils.editCityName(cityList.get(0)));
                    mCityTV.setTag(cityList.get(0));
                    mCityTVWhite.setText(StringUtils.editCityName(cityList.get(0)));
                }
            } else {
                mCityTV.setText(getString(R.string.country));
                mCityTVWhite.setText(getString(R.string.country));
            }
        }
    }

    /**
     * Maps each download event onto the adapter's update call. The first argument is the task id
     * or package name, and the second is true for starting, progress, pause, retry and success,
     * and false for new, failed, cancelled, install and uninstall.
     */
    private void registerDownloadBrodacastReceiver() {
        mDownloadBroadcastReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(new GameDownloadListener() {

            @Override
            public void onDownloadStart(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), true);
                }
            }


            @Override
            public void onDownloadSuccessed(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), true);
                }
            }

            @Override
            public void onNewDownload(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), false);
                }
            }


            @Override
            public void onDownloadResumed(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), true);
                }
            }

            @Override
            public void onDownloadRetry(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), true);
                }
            }

            @Override
            public void onDownloadPaused(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), true);
                }
            }

            @Override
            public void onDownloadFailed(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), false);
                }
            }

            @Override
            public void onDownloadCanceled(DownloadTask downloadTask) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), false);
                }
            }

            @Override
            public void onApkInstall(String packageName) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(packageName, false);
                }
            }

            @Override
            public void onDownloadUpdated(DownloadTask downloadTask) {
                // Silent downloads are updated without redrawing the list.
                if (downloadTask.getIsSilent()) {
                    return;
                }
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(downloadTask.getId(), true);
                }
            }

            @Override
            public void onGameCenterUpdate() {
                if (homePageAdapter != null) {
                    // An empty id is passed here, the same as in onResume.
                    homePageAdapter.updateDownloadStatus("", false);
                }
            }

            @Override
            public void onIngoreUpdate(AppBean appBean) {
                if (homePageAdapter != null) {
                    if (appBean != null) {
                        // Uses the package name of the ignored app; a null app is skipped.
                        homePageAdapter.updateDownloadStatus(appBean.gamePackageName, false);
                    }
                }
            }

            @Override
            public void onApkUnInstall(String packageName) {
                if (homePageAdapter != null) {
                    homePageAdapter.updateDownloadStatus(packageName, false);
                }
            }
        });

        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(this, mDownloadBroadcastReceiver);
    }

    public interface BannerListener {
        void bannerOnClick(int position, int type, String content);

        void bannerChange(int position);
    }

    /**
     * Rebuilds the banner switcher from a list. Empty collapses the switcher to zero height and
     * shows the top spacer, while a non-empty list restores the full height and hides the spacer.
     * Exactly two banners are appended twice, so [A, B] is drawn as [A, B, A, B] with the two-only
     * flag set, while three banners stay [A, B, C].
     */
    private void resetTopImageSwitcher(List<Advertisement> initialBannerlist) {

        List<Advertisement> resultBannerList = new ArrayList<>();
        List<Advertisement> tempBanners = new ArrayList<>();
        boolean onlyTwo = false;
        // An empty list still reaches drawTopViews below, which then draws nothing.
        if (CollectionUtils.isEmpty(initialBannerlist)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    headerWidth, 0);
            topImageSwitcher.setLayoutParams(params);
            topPaddingView.setVisibility(View.VISIBLE);

        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    headerWidth, headerHeight);
            topImageSwitcher.setLayoutParams(params);
            topPaddingView.setVisibility(View.GONE);
            for (int i = 0; i < initialBannerlist.size(); i++) {
                tempBanners.add(initialBannerlist.get(i));
            }
            resultBannerList.addAll(tempBanners);
            if (initialBannerlist.size() == BANNER_SIZE_TWO) {
                onlyTwo = true;
                resultBannerList.addAll(initialBannerlist);
            }
        }
        topImageSwitcher.drawTopViews(resultBannerList, onlyTwo, false);

        // Autoplay starts only while the page is visible; a hidden page redraws without playing.
        if (!isFragmentHidden) {
            topImageSwitcher.bannerStartPlay();
        }
    }


    /**
     * 首个条目底部上移 20dp
     */
    static class ItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The first laid-out position gets a negative bottom offset, so the next item overlaps
            // it by 20 dp.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.bottom = -PxUtils.dip2px(20);
            }
        }
    }

    public int getHeaderAndBarHeight() {
        // When only the banner is visible and both activity grids are gone, the 20 dp overlap is
        // removed from the header height; any other combination returns the full header height.
        if ((topImageSwitcher.getVisibility() == View.VISIBLE && huodongOneRecyclerView.getVisibility() == View.GONE && huodongTwoRecyclerView.getVisibility() == View.GONE)) {
            return newYearHuoDongView.getHeight() - PxUtils.dip2px(20);
        } else {
            return newYearHuoDongView.getHeight();
        }

    }

    /**
     * 控制recycleView的偏移
     */
    private void setRecycleViewOffset() {
        // Skipped during a pull gesture; the layout listener calls this again on later passes,
        // once the refresh status is back to normal.
        if (!refreshFinished) {
            return;
        }

        if (swipeRefreshRecyclerView != null) {
            // A visible banner needs the 20 dp overlap decoration, and a hidden banner has it
            // removed. The decoration object is created on first use and reused afterwards.
            if (topImageSwitcher.getVisibility() == View.VISIBLE) {
                if (!hasItemDecoration) {
                    if (itemDecoration == null) {
                        itemDecoration = new ItemDecoration();
                        hasItemDecoration = true;
                        swipeRefreshRecyclerView.addItemDecoration(itemDecoration);
                    } else {
                        // Reached when the decoration was created earlier and detached since; it
                        // is removed first so it is never attached twice.
                        if (!hasItemDecoration) {
                            hasItemDecoration = true;
                            swipeRefreshRecyclerView.removeItemDecoration(itemDecoration);
                            swipeRefreshRecyclerView.addItemDecoration(itemDecoration);
                        }
                    }

                }
            } else {
                // Removal happens only when it is currently attached, which keeps
                // hasItemDecoration in step with the list.
                if (itemDecoration != null) {
                    if (hasItemDecoration) {
                        hasItemDecoration = false;
                        swipeRefreshRecyclerView.removeItemDecoration(itemDecoration);
                    }

                }
            }
        }

    }
}
