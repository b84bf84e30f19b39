/*
 * Shows the classic-mode game list in a pull-to-refresh list under a toolbar with city, search and
 * friend entries. onViewCreated wires things in a fixed order: views, then the cached list and
 * adapter plus a network refresh, then click and scroll handlers, and last the broadcast
 * receivers. Refreshes and game-center update broadcasts reload the whole list from
 * GameCacheManager, while download and install events redraw single items. Scrolling fades the
 * toolbar and a background view in and out. Each time the fragment starts, the title shows the
 * profile's current city, shortened to fit.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.logic.HomePageFragmentManager;
import com.cymevo.m.hallhomemodule.ui.adapter.NewGameCenterAdapter;
import com.cymevo.m.hallhomemodule.util.ScrollMessageUtil;
import com.cymevo.m.hallhomemodule.view.IHomePageFragment;
import com.cymevo.m.widgets.recyclerview.SwipeRefreshRecyclerView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.basecontent.BaseFragment;
import com.uc108.mobile.basecontent.listener.CustomClickListener;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.basecontent.widget.EmptyView;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.bean.TcyTag;
import com.uc108.mobile.gamelibrary.broadcast.GameBroadCastManager;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;
import com.uc108.mobile.gamelibrary.request.GameRequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现游戏Fragment
 */

public class FindGameFragment extends BaseFragment implements SwipeRefreshRecyclerView.OnRefreshListener, IHomePageFragment {

    private SwipeRefreshRecyclerView mPtrListView;//刷新控件
    /**
     * Replaced wholesale from GameCacheManager on each reload rather than edited in place; onError
     * looks at it to decide whether to show the error page.
     */
    private List<AppBean> mAppbeanList = new ArrayList<>();
    private NewGameCenterAdapter mGameCenterAdapter;
    private EmptyView emptyView;
    private Button retryBtn;
    private LinearLayout request404Layout;
    private View mView;
    private LinearLayout mToolbarLl;
    private LinearLayout cityLl;
    private TextView mCityTV;
    private TextView searchTv;
    private LinearLayout searchLl;
    private LinearLayout friendLl;
    private ImageView friendRedDotIv;
    private View bgColorView;
    /**
     * Scroll offset at which alpha first reached 255; 0 means not yet reached, and it is only ever
     * set once.
     */
    private int toolBarFullAlphaOffset = 0;
    /**
     * Current alpha of the toolbar and background view, kept within 0 to 255 and built up from
     * successive scroll deltas.
     */
    private int toolBarAlpha = 0;
    /**
     * Names longer than this are cut to three characters plus "...".
     */
    private static final int CITYNAME_MAX_SIZE = 4;
    private BroadcastReceiver mLocationBroadcastReceiver;//有关位置的广播接收器

    /**
     * Receives this fragment's resume and pause calls and handles the friend button.
     */
    private HomePageFragmentManager homePageFragmentManager;
    //底部
    private View mFootView;
    /**
     * Reloads the list when a game-center update broadcast arrives.
     */
    private GameBroadCastManager.UpdateGameCenterBroadCastReceiver mUpdateGameCenterBroadCastReceiver;
    /**
     * Turns download and install events into single-item redraws.
     */
    private GameBroadCastManager.GameDownloadBroadcastReceiver mDownloadReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The manager must exist before onResume, and initUI must come before initData and
        // initListener, which use its views. Receivers register last, so the download callbacks,
        // which call the adapter without a null check, only start once initData has created it.
        homePageFragmentManager = new HomePageFragmentManager(this);
        mView = view;
        initUI();
        initData();
        initListener();
        registerBroadcastReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        homePageFragmentManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        homePageFragmentManager.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        emptyView = (EmptyView) mView.findViewById(R.id.emptyview);
        retryBtn = (Button) mView.findViewById(R.id.btn_retry);
        request404Layout = (LinearLayout) mView.findViewById(R.id.ll_errorpage);
        bgColorView = mView.findViewById(R.id.bg_color_view);
        View statusBar = mView.findViewById(R.id.view_status_bar);
        int statusBarHeight = Utils.getStatusBarHeight();
        // From KitKat on, the placeholder view is resized to the status bar height; on older
        // versions its layout params are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(params);
        }

        mPtrListView = (SwipeRefreshRecyclerView) mView.findViewById(R.id.swipeRefreshRecyclerView);
        // Inflated without a parent; initData adds it as the list's footer.
        mFootView = View.inflate(mContext, R.layout.widget_footview_empty, null);

        mToolbarLl = (LinearLayout) mView.findViewById(R.id.toolbar_ll);
        cityLl = (LinearLayout) mView.findViewById(R.id.city_ll);
        mCityTV = (TextView) mView.findViewById(R.id.tv_vice_title);
        searchTv = (TextView) mView.findViewById(R.id.tv_search_key);
        searchLl = (LinearLayout) mView.findViewById(R.id.ll_search);
        friendRedDotIv = (ImageView) mView.findViewById(R.id.friend_iv);
        friendLl = (LinearLayout) mView.findViewById(R.id.friend_ll);
    }

    private void initData() {
        // Cached games show at once. With an empty cache the loading state shows until getGames
        // answers.
        mAppbeanList = GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC);
        if (CollectionUtils.isNotEmpty(mAppbeanList)) {
            emptyView.setVisibility(View.GONE);
            request404Layout.setVisibility(View.GONE);
        } else {
            request404Layout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setLoading(mContext.getString(R.string.loading));
        }

        mGameCenterAdapter = new NewGameCenterAdapter(mAppbeanList, mContext);
        mGameCenterAdapter.addFootViewHolder(new BaseViewHolder(mFootView) {
            @Override
            public void onBindViewHolder(Object obj) {
            }
        });
        mPtrListView.getRefreshableView().getItemAnimator().setChangeDuration(0);
        mPtrListView.setRefreshEnabled(true);
        mPtrListView.setOnRefreshListener(this);
        mPtrListView.setAdapter(mGameCenterAdapter);
        // Removing the item animator altogether means updateItem and setDataList redraw rows
        // without animation.
        mPtrListView.getRefreshableView().setItemAnimator(null);
        // A network refresh runs even when the cache already had games.
        getGames();
    }

    private void initListener() {
        cityLl.setOnClickListener(customClickListener);
        searchLl.setOnClickListener(customClickListener);
        friendLl.setOnClickListener(customClickListener);
        retryBtn.setOnClickListener(customClickListener);

        mPtrListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The sign of dy picks the message; a zero dy sends none.
                if (dy < 0) {
                    ScrollMessageUtil.sendMsg(2);
                } else if (dy > 0) {
                    ScrollMessageUtil.sendMsg(1);
                }
                int offset = mPtrListView.getRefreshableView().computeVerticalScrollOffset();
                if (offset == 0) {
                    toolBarAlpha = 0;
                    // mutate() keeps the alpha change from reaching other users of the same
                    // background drawable.
                    mToolbarLl.getBackground().mutate().setAlpha(toolBarAlpha);
                    bgColorView.getBackground().mutate().setAlpha(toolBarAlpha);
                } else {
                    // The alpha step is dy scaled so that half a screen of scrolling covers the
                    // full 0 to 255 range. For example, with a 1920-pixel screen, half is 960, and
                    // dy 96 gives 255*96/960 = 25.5, truncated to 25.
                    int tempAlpha = (int) (255.0F * dy / (Utils.displayMetrics().heightPixels / 2));
                    if (tempAlpha >= 0) {
                        toolBarAlpha = toolBarAlpha + tempAlpha;
                    } else {
                        // Scrolling back up only fades the toolbar once the offset is back within
                        // where full alpha was first reached. Before that offset is recorded it is
                        // 0, so upward scrolling does not fade until the top resets alpha to 0.
                        if (offset <= toolBarFullAlphaOffset) {
                            toolBarAlpha = toolBarAlpha + tempAlpha;
                        }
                    }
                    if (toolBarAlpha > 255) {
                        toolBarAlpha = 255;
                        // Only the first time alpha clamps at 255 is its offset recorded.
                        if (toolBarFullAlphaOffset == 0) {
                            toolBarFullAlphaOffset = offset;
                        }
                    } else if (toolBarAlpha < 0) {
                        toolBarAlpha = 0;
                    }
                    mToolbarLl.getBackground().mutate().setAlpha(toolBarAlpha);
                    bgColorView.getBackground().mutate().setAlpha(toolBarAlpha);
                }
            }
        });
    }

    private void adapterNotifyDataChanged() {
        // Null check because a location broadcast may arrive without an adapter.
        if (mGameCenterAdapter != null)
            mGameCenterAdapter.notifyDataSetChanged();
    }

    private void registerLocationBroadcastReceiver() {
        // A location change only redraws the current list; it does not reload games.
        mLocationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapterNotifyDataChanged();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.TAG_LOCATION_MODIFY);
        BroadcastManager.getInstance().registerLocalReceiver(this, mLocationBroadcastReceiver,
                intentFilter);
    }

    private void registerBroadcastReceiver() {
        registerLocationBroadcastReceiver();
        //游戏广播
        mUpdateGameCenterBroadCastReceiver = new GameBroadCastManager.UpdateGameCenterBroadCastReceiver(new GameBroadCastManager.UpdateGameCenterListener() {
            @Override
            public void onUpdateGameCenter() {
                // The field is replaced even when the cache is empty, but only a non-empty list
                // reaches the adapter and hides the empty and error views.
                mAppbeanList = GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC);
                if (!CollectionUtils.isEmpty(mAppbeanList)
                        && mGameCenterAdapter != null) {
                    mGameCenterAdapter.setDataList(mAppbeanList);
                    if (request404Layout != null) {
                        request404Layout.setVisibility(View.GONE);
                    }
                    if (null != emptyView) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
        GameBroadCastManager.getInstance().registerUpdateGameCenterBroadcastReceiver(this, mUpdateGameCenterBroadCastReceiver);

        mDownloadReceiver = new GameBroadCastManager.GameDownloadBroadcastReceiver(new GameDownloadListener() {
            @Override
            public void onGameCenterUpdate() {

            }

            @Override
            public void onNewDownload(DownloadTask downloadTask) {
                // Each download state change redraws only the item whose id matches the task.
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadUpdated(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadSuccessed(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadStart(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadRetry(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadResumed(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadPaused(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadFailed(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
            }

            @Override
            public void onDownloadCanceled(DownloadTask downloadTask) {
                mGameCenterAdapter.updateItem(downloadTask.getId());
                // A cancel also redraws the whole list after the single item.
                mGameCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onApkInstall(String packagename) {
                // Install, uninstall and ignored-update events find the item by package name
                // instead of task id.
                mGameCenterAdapter.updateItem(packagename);
            }

            @Override
            public void onIngoreUpdate(AppBean appBean) {
                mGameCenterAdapter.updateItem(appBean.gamePackageName);
            }

            @Override
            public void onApkUnInstall(String packagename) {
                mGameCenterAdapter.updateItem(packagename);
            }

        });
        GameBroadCastManager.getInstance().registerDownloadBroadcastReceiver(this, mDownloadReceiver);
    }

    @Override
    public void onRefresh() {
        getGames();
    }

    /**
     * 刷新展示
     */
    private void getGames() {
        // Whatever the request returns, the adapter is fed from GameCacheManager's classic-mode
        // list, not from listApp.
        GameRequestManager.getInstance().getListAllGame(new GameRequestManager.AbstractListGameCenterListener() {

            @Override
            public void onResult(List<AppBean> listApp, String updateTime, List<TcyTag> cateList, List<TcyTag> openRoomGameCategoryList) {
                // Callbacks may come off the UI thread, and every view change is posted to the UI
                // thread through the host activity.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPtrListView.refreshComplete();
                        mAppbeanList = GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC);
                        // A local broadcast tells other receivers the game center changed before
                        // this list is updated.
                        Intent intent = new Intent(GameBroadCastManager.ACTION_GAME_CENTER_UPDATE);
                        BroadcastManager.getInstance().sendLocalBroadcast(intent);
                        mGameCenterAdapter.setDataList(mAppbeanList);

                        emptyView.setVisibility(View.GONE);
                        request404Layout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(int statusCode, String error) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error page appears only when there is nothing to show; otherwise the
                        // previous list stays with no error shown.
                        mPtrListView.refreshComplete();
                        emptyView.setVisibility(View.GONE);
                        if (CollectionUtils.isEmpty(mAppbeanList)) {
                            request404Layout.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }, "", false);
    }

    @Override
    public void showFriendRedDot() {
        if (friendRedDotIv != null) {
            friendRedDotIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFriendRedDot() {
        if (friendRedDotIv != null) {
            friendRedDotIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNickNameDialog() {

    }

    @Override
    public void setSearchTvText(String search) {
        // searchTv has no null check, so this may only be called after onViewCreated has run
        // initUI.
        searchTv.setText(search);
    }

    /**
     * Created as a field initializer and shared by four views, it dispatches on the clicked view's
     * id.
     */
    private CustomClickListener customClickListener = new CustomClickListener() {
        @Override
        protected void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.city_ll) {
                ApiManager.getProfileApi().showChooseLocationActivity(getActivity(), "");
                EventUtil.onEvent("gamecenter_location_click");
            } else if (id == R.id.ll_search) {
                ApiManager.getHallApi().showGameSearchActivity(mContext, "gamecenter_search");
                EventUtil.onEvent("gamecenter_search_click");
            } else if (id == R.id.friend_ll) {
                homePageFragmentManager.onFriendButtonClicked(getActivity());
                EventUtil.onEvent("gamecenter_news_click");
            } else if (id == R.id.btn_retry) {
                // Retry puts the loading state back and hides the error page before asking again.
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setLoading(mContext.getString(R.string.loading));
                request404Layout.setVisibility(View.GONE);
                getGames();
            }

        }
    };

    private void showTitleCity() {
        if (mCityTV != null) {

            // With two or more entries, the first two are combined by getDisplayCurrentCity; with
            // one, it is used as is.
            List<String> cityList = ApiManager.getProfileApi().getShowCity();
            if (CollectionUtils.isNotEmpty(cityList)) {

                if (cityList.size() > 1) {
                    String displayCity = ApiManager.getProfileApi().getDisplayCurrentCity(cityList.get(0), cityList.get(1));
                    mCityTV.setText(editCityName(displayCity));
                    // The tag keeps the full name while the text shows the shortened one.
                    mCityTV.setTag(displayCity);
                } else {
                    mCityTV.setText(editCityName(cityList.get(0)));
                    mCityTV.setTag(cityList.get(0));
                }
            } else {
                // With no city the text becomes the country string and the tag keeps its old
                // value.
                mCityTV.setText(getString(R.string.country));
            }
        }
    }

    /**
     * A null city gives the country string. For example, "ABCDE" has length 5, which is more than
     * 4, so substring(0, 3) plus "..." gives "ABC..."; a name of exactly 4 characters is kept
     * whole.
     */
    private String editCityName(String city) {
        String cityName;
        if (city == null) {
            cityName = getString(R.string.country);
        } else {
            if (city.length() > CITYNAME_MAX_SIZE) {
                cityName = city.substring(0, CITYNAME_MAX_SIZE - 1) + "...";
            } else {
                cityName = city;
            }
        }
        return cityName;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running on every start means a city picked in the chooser opened from city_ll shows on
        // return.
        showTitleCity();
    }
}
