/*
 * Builds the home-page card that shows the user's games in a non-scrolling RecyclerView grid: the
 * constructor inflates the layout, picks the column count and height, and wires a MyGameAdapter to
 * this view. showGame refills the shared mAppBeans list, which the adapter and the index lookups
 * read. The download-status overloads find an entry by package name and redraw only that cell.
 * Adapter clicks, mode changes and folder bitmaps are relayed to listeners held by the base class,
 * and a finger lift on the grid resets the operate mode to 1.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.adapter.MyGameAdapter;
import com.uc108.gamecenter.commonutils.utils.PxUtils;
import com.uc108.gamecenter.commonutils.utils.Utils;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 首页显示四个游戏的view
 */
public class FourGameView extends IGameView implements MyGameAdapter.OnItemClickListener,
        MyGameAdapter.FolderBitmapCallback,MyGameAdapter.OnModeChangedListener {

    private View view;
    RecyclerView recyclerView;
    private MyGameAdapter adapter;
    /**
     * Last operate mode, either reported by the adapter through onModeChanged or set to 1 by
     * resetMode; changeMode reads it to choose between 1 and 2.
     */
    private int adapterMode;
    /** 游戏集合 */
    private List<AppBean> mAppBeans = new ArrayList<AppBean>();
    final float scale = 1.0110804f;
    final float SCALE_NORMAL = 1.039886f;
    /**
     * Chosen instead of SCALE_NORMAL only on tall screens without a background.
     */
    final float SCALE_LONG = 1.1367521f;
    /**
     * Height-to-width ratio at which a screen counts as tall; also the divisor that scales
     * HEIGHT_LONG.
     */
    final float SCREEN_NORMAL = 2;
    int SCREEN_WIDTH= 1080;
    /**
     * Base card height in dp for tall screens, before it is scaled by the screen ratio.
     */
    private final int HEIGHT_LONG = 390;
    private ViewGroup parent;
    /** 是否使用包刮背景的布局 **/
    private boolean hasBackground;

    /**
     * Leaves hasBackground false, so this form gives the four-column card with no background.
     */
    public FourGameView(Context context, ViewGroup parent, IGameView.FolderBitmapCallback folderBitmapCallback) {
        super();
        this.context = context;
        mFolderBitmapCallback = folderBitmapCallback;
        this.parent = parent;
        createView();
    }

    /**
     * Sets no folder bitmap callback, so createView does not hand this view to the adapter as its
     * bitmap callback.
     */
    public FourGameView(Context context, ViewGroup parent,boolean hasBackground,int folderID) {
        super();
        this.context = context;
        this.hasBackground = hasBackground;
        this.parent = parent;
        this.folderId = folderID;
        createView();
    }

    /**
     * The cast is unchecked, so every element must be an AppBean; a wrong type fails only later,
     * when an entry is read. The list is cleared and refilled in place, so the adapter keeps the
     * same instance.
     */
    @Override
    public <T> void showGame(List<T> datas) {
        adapter.setCanDelete(canDelete);
        mAppBeans.clear();
        mAppBeans.addAll((Collection<? extends AppBean>) datas);
        adapter.setDatas(mAppBeans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void updateDownloadStatus(DownloadTask task, boolean isUpdate, DownloadStatus status) {
        // The task id is compared with each entry's package name.
        updateItem(task.getId());
    }

    @Override
    public void updateDownloadStatus(String packageName, boolean isUpdate, DownloadStatus status) {
        updateItem(packageName);
    }

    @Override
    public void updateDownloadStatus(AppBean appBean, boolean isNewDownload) {
        // Only entries of type TYPE_FOLDER are passed on to the adapter.
        if (appBean.appType == HomeShowLogic.TYPE_FOLDER) {
            adapter.updateItem(appBean, isNewDownload);
        }
    }

    @Override
    public void hideGametips() {

    }

    @Override
    public void showStartDownloadAnim(AppBean appBean) {
        // Position FOLDER_POSITION is taken as the folder's cell; if either view is off screen or absent, no
        // animation runs.
        int moveToPosition = HomeShowLogic.FOLDER_POSITION;
        int index = getAppIndex(appBean);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            View coverView = layoutManager.findViewByPosition(index);
            View folderView = layoutManager.findViewByPosition(moveToPosition);
            if (coverView != null && folderView != null) {
                HomeShowLogic.getInstance().showAddGameAnimation(coverView.findViewById(R.id.iv_icon), folderView.findViewById(R.id.recycler_folder));
            }
        }
    }

    /**
     * Returns 0 when no match is found, so an unknown package animates from the first cell;
     * entries of type TYPE_FOLDER are skipped.
     */
    private int getAppIndex(AppBean appBean) {
        int index = 0;
        int len = mAppBeans.size();
        for (int i = 0; i < len; i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean != null && bean.appType != HomeShowLogic.TYPE_FOLDER
                    && appBean.gamePackageName.equals(bean.gamePackageName)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Redraws only the first entry whose package name matches; TextUtils.equals also matches two
     * nulls, and with no match nothing is redrawn.
     */
    private void updateItem(String packageName) {
        int index = -1;
        int len = mAppBeans.size();
        for (int i = 0; i < len; i++) {
            AppBean bean = mAppBeans.get(i);
            if (bean != null && TextUtils.equals(bean.gamePackageName, packageName)) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * 初始化view
     */
    private void createView() {
        // Runs before the ratio and adapter setup below, which read realWidth and realHeight.
        getRealScreenHeight();
        view = LayoutInflater.from(context).inflate( R.layout.layout_homepage_fourgameview, parent,false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        // Cards with a background show three columns; plain cards show four.
        int spanCount = hasBackground? 3:4;
        GridLayoutManager myLayoutManager = new GridLayoutManager(context, spanCount) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is disabled, so the grid does not scroll inside the card.
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // Layout exceptions are printed and not rethrown, so a failed layout pass does not
                // reach the caller.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if(hasBackground){
            view.setBackgroundResource(R.drawable.bg_aggregation_card);
        }else{
            // Resource id 0 removes any background.
            view.setBackgroundResource(0);
        }


        float scaleTemp = SCALE_NORMAL;

        //适配上下的问题
        float scale =realHeight * 1.0f/realWidth;//对于高的屏幕直接给底高度就可以了。
        if(scale>=SCREEN_NORMAL && !hasBackground){ //如果比较长点，让它能够把按钮显示完整
            scaleTemp = SCALE_LONG;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Height grows with the ratio: at exactly 2.0 it is 390 dp, and at 2.17 it is about
            // 423 dp.
            lp.height =PxUtils.dip2px(HEIGHT_LONG * scale / SCREEN_NORMAL);
            view.setLayoutParams(lp);
        }

        int moveWidth = hasBackground ? PxUtils.dip2px(56) : PxUtils.dip2px(32);

        int screenWidth = Utils.displayMetrics().widthPixels - moveWidth;
        int gameItemWidth = (int)(screenWidth * scaleTemp);

        recyclerView.setLayoutManager(myLayoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The context must be an Activity, or this cast throws.
        adapter = new MyGameAdapter((Activity) context);
        adapter.setFolderId(folderId);
        adapter.setHasBackGround(hasBackground);
        adapter.setInFolder(hasBackground);
        adapter.setRealScreenSize(realWidth,realHeight);
        adapter.setOnItemClickListener(this);
        adapter.setOnModeChangedListener(this);
        // This view becomes the adapter's bitmap callback only when an outer callback exists,
        // since onGetBitmapCallback just relays to it.
        if (mFolderBitmapCallback != null) {
            adapter.setFolderBitmapCallback(this);
        }
        adapter.setDatas(mAppBeans);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each finger lift the adapter goes back to mode 1 and the listener is told
                // mode 1. Returning false lets the RecyclerView still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetMode();
                    if (mOnModeChangeListener != null){
                        mOnModeChangeListener.onModeChange(1);
                    }
                }
                return false;
            }
        });
    }

    private void setHeight(){
        if(view!=null){
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp!=null){
                recyclerView.measure(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                lp.height = recyclerView.getMeasuredHeight() + PxUtils.dip2px(24);
                view.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void onItemClick(String packagename, View v, int position) {
        // Forwarded with no null check, so a listener must be set before any click arrives.
        onItemClickListener.onItemClick(packagename, v, position);
    }

    @Override
    public void updateFolderItem(int position) {
        // Replaces the entry with the current folder bean from HomeShowLogic; the position must
        // lie inside mAppBeans.
        mAppBeans.set(position, HomeShowLogic.getInstance().getMyGamesFolder());
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onGetBitmapCallback(Bitmap bm, int x, int[] location) {
        if (mFolderBitmapCallback != null) {
            mFolderBitmapCallback.onGetBitmapCallback(bm, x, location);
        }
    }

    @Override
    public void resetMode() {
        // Unlike onModeChanged, this does not notify the mode listener.
        adapterMode = 1;
        adapter.setOperateMode(adapterMode);
    }

    @Override
    public void onModeChanged(int mode) {
        adapterMode = mode;
        if (mOnModeChangeListener != null){
            mOnModeChangeListener.onModeChange(mode);
        }
    }

    @Override
    public void changeMode() {
        // Mode 2 switches to 1 and any other mode switches to 2; adapterMode itself is not changed
        // here.
        if (adapterMode == 2){
            adapter.setOperateMode(1);
        }else {
            adapter.setOperateMode(2);
        }
    }
}
