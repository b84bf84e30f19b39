package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.ui.adapter.MyGameAdapter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.List;

/**
 * A view that shows a list of games on the home page (the my-games card, a folder's games).
 */
public abstract class IGameView {
    protected Context context;
    protected int folderId;
    protected boolean canDelete;
    protected FolderBitmapCallback mFolderBitmapCallback;
    protected OnModeChangeListener mOnModeChangeListener;
    protected MyGameAdapter.OnItemClickListener onItemClickListener;
    /**
     * These are filled only by getRealScreenHeight. They stay 0 until it runs, and context must be
     * set before that.
     */
    protected int realWidth;
    protected int realHeight;

    /** Mode 1 is the normal mode, 2 the operate mode. */
    public interface OnModeChangeListener {
        void onModeChange(int mode);
    }

    /** Gets a folder's picture, its x and its place on screen, to open the folder from there. */
    public interface FolderBitmapCallback {
        void onGetBitmapCallback(Bitmap bm, int x, int[] location);
    }

    public void setOnItemClickListener(MyGameAdapter.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** The whole screen, bars included. */
    protected void getRealScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRealMetrics came with API 17. Below it the size leaves out the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        realWidth = metrics.widthPixels;
        realHeight = metrics.heightPixels;
    }

    public abstract <T> void showGame(List<T> datas);

    public abstract View getView();

    public abstract void updateDownloadStatus(DownloadTask task, boolean isUpdate, DownloadStatus status);

    public abstract void updateDownloadStatus(String packageName, boolean isUpdate, DownloadStatus status);

    public abstract void updateDownloadStatus(AppBean appBean, boolean isNewDownload);

    public abstract void hideGametips();

    public abstract void showStartDownloadAnim(AppBean appBean);

    public abstract void resetMode();

    public abstract void changeMode();
}
