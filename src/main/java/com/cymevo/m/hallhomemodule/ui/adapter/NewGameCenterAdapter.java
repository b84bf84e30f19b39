/*
 * Shows the given game list, kept as it is with null taken as empty, and appends the foot holder
 * as the last position once addFootViewHolder has been called. Each game row's text comes from
 * downloadState, which first asks GameUtils whether the game is installed and otherwise reads the
 * download task found under its package name. updateItem lets a download change rebind only the
 * affected rows.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The full game list of the find-game page: a row per game (icon, name, download state) and, once
 * added, one foot row.
 */
public class NewGameCenterAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_GAME = 0;
    private static final int TYPE_FOOT = 1;
    private final Context context;
    private List<AppBean> dataList;
    private BaseViewHolder footViewHolder;

    public NewGameCenterAdapter(List<AppBean> dataList, Context context) {
        this.context = context;
        // The list is kept, not copied, so changes the caller makes appear only after a notify.
        this.dataList = dataList != null ? dataList : new ArrayList<AppBean>();
    }

    public void setDataList(List<AppBean> dataList) {
        this.dataList = dataList != null ? dataList : new ArrayList<AppBean>();
        notifyDataSetChanged();
    }

    public void addFootViewHolder(BaseViewHolder holder) {
        footViewHolder = holder;
        notifyDataSetChanged();
    }

    /** Rebinds the rows of the game whose package (a download's id is its package) is given. */
    public void updateItem(String packageName) {
        for (int i = 0; i < dataList.size(); i++) {
            if (TextUtils.equals(dataList.get(i).gamePackageName, packageName)) {
                // Every row with that package is rebound, not only the first; an unknown package
                // changes nothing.
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Ten games and a foot give 11 items, with the foot at position 10.
        return dataList.size() + (footViewHolder != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the games is the foot.
        return position < dataList.size() ? TYPE_GAME : TYPE_FOOT;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOT) {
            // The single holder given to addFootViewHolder is returned; no new one is made.
            return footViewHolder;
        }
        return new GameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_new_game_center, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The foot is bound with null.
        holder.onBindViewHolder(position < dataList.size() ? dataList.get(position) : null);
    }

    /** Installed games open; otherwise the download, if any, tells the state. */
    private String downloadState(AppBean appBean) {
        // Being installed takes precedence over any download state, so a game that still has a
        // task shows the open text.
        if (GameUtils.isGameInstalled(appBean)) {
            return context.getString(R.string.findgame_open);
        }
        DownloadTask task = CtDownloadManager.getInstance().findDownloadTaskById(appBean.gamePackageName);
        // With no task the status is 0, which gives the download text.
        int status = task != null ? task.getStatus() : 0;
        switch (status) {
            case 1:
                return context.getString(R.string.findgame_waiting);
            case 2:
                long total = task.getDownloadTotalSize();
                // The progress goes into the string's format as an integer percent: 50 of 200
                // bytes gives 25, and a total of 0 gives 0.
                return context.getString(R.string.findgame_progress,
                        total > 0 ? (int) (task.getDownloadFinishedSize() * 100 / total) : 0);
            case 4:
                return context.getString(R.string.findgame_paused);
            // Status 16, which DownloadStatus.of leaves null, has its own install text here.
            case 16:
                return context.getString(R.string.findgame_install);
            case 32:
                return context.getString(R.string.findgame_retry);
            default:
                return context.getString(R.string.findgame_download);
        }
    }

    private class GameViewHolder extends BaseViewHolder {
        private final CtSimpleDraweView iconIv;
        private final TextView nameTv;
        private final TextView stateTv;

        GameViewHolder(View itemView) {
            super(itemView);
            iconIv = (CtSimpleDraweView) itemView.findViewById(R.id.iv_game_icon);
            nameTv = (TextView) itemView.findViewById(R.id.tv_game_name);
            stateTv = (TextView) itemView.findViewById(R.id.tv_download_state);
        }

        @Override
        public void onBindViewHolder(Object obj) {
            AppBean appBean = (AppBean) obj;
            nameTv.setText(appBean.appName);
            stateTv.setText(downloadState(appBean));
            // An empty icon url clears the drawable, so a recycled row does not keep the previous
            // game's icon.
            if (!TextUtils.isEmpty(appBean.appIcon)) {
                iconIv.setImageURI(appBean.appIcon);
            } else {
                iconIv.setImageDrawable(null);
            }
        }
    }
}
