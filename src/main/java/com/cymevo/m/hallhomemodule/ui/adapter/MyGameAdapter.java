/*
 * Binds a list of AppBean, shared with its owner, to grid cells. A folder entry outside a folder
 * gets a two-column grid of up to four folder icons; any other entry gets an icon, a name and a
 * download text. operateMode controls the delete buttons, and changing it redraws every cell and
 * tells onModeChangedListener. Taps go to onCellClick: in operate mode a tap only returns to
 * normal, a tap on the folder hands a snapshot of the cell to folderBitmapCallback, and any other
 * tap reports the package to onItemClickListener. The size, background and folder settings are
 * read at bind time.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ct108.download.CtDownloadManager;
import com.ct108.download.DownloadTask;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.ui.aggregation.DownloadStatus;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a games grid: a game's icon, name and download state, or the folder with the
 * icons of its first four games. A long press enters the operate mode (2), where a game can be
 * taken off the card when deleting is allowed; a tap there returns to the normal mode (1).
 */
public class MyGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MODE_NORMAL = 1;
    private static final int MODE_OPERATE = 2;
    /**
     * Only the folder gets its own view type; every other cell is type 0.
     */
    private static final int VIEW_FOLDER = 1;
    private final Activity activity;
    private List<AppBean> datas = new ArrayList<>();
    private int folderId;
    private boolean hasBackGround;
    private boolean inFolder;
    private boolean canDelete;
    /**
     * The width given to setRealScreenSize. Icon sizes are fractions of it, so a value of 0
     * (before it is set) gives zero-size icons.
     */
    private int realWidth;
    private int operateMode = MODE_NORMAL;
    private OnItemClickListener onItemClickListener;
    private OnModeChangedListener onModeChangedListener;
    private FolderBitmapCallback folderBitmapCallback;

    public interface OnItemClickListener {
        void onItemClick(String packagename, View v, int position);
    }

    public interface OnModeChangedListener {
        void onModeChanged(int mode);
    }

    /** Gets the folder cell's picture when it is tapped, and replaces the folder cell. */
    public interface FolderBitmapCallback {
        void onGetBitmapCallback(Bitmap bm, int x, int[] location);

        void updateFolderItem(int position);
    }

    public MyGameAdapter(Activity activity) {
        this.activity = activity;
    }

    /** The list is kept, not copied: the view changes it and then notifies. */
    public void setDatas(List<AppBean> datas) {
        this.datas = datas;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setHasBackGround(boolean hasBackGround) {
        this.hasBackGround = hasBackGround;
    }

    public void setInFolder(boolean inFolder) {
        this.inFolder = inFolder;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setRealScreenSize(int realWidth, int realHeight) {
        this.realWidth = realWidth;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        onModeChangedListener = listener;
    }

    public void setFolderBitmapCallback(FolderBitmapCallback callback) {
        folderBitmapCallback = callback;
    }

    /**
     * Setting the current mode again does nothing, so there is no redraw and no listener call.
     */
    public void setOperateMode(int mode) {
        if (mode == operateMode) {
            return;
        }
        operateMode = mode;
        // Every cell is rebound so that each delete button shows or hides for the new mode.
        notifyDataSetChanged();
        if (onModeChangedListener != null) {
            onModeChangedListener.onModeChanged(mode);
        }
    }

    /** The folder gets a game whose download started: its cell is replaced (or redrawn). */
    public void updateItem(AppBean appBean, boolean isNewDownload) {
        // The entry is matched by equals first; failing that, the loop stops at the first entry
        // with the same appType. When nothing matches, nothing changes.
        int index = datas.indexOf(appBean);
        for (int i = 0; index < 0 && i < datas.size(); i++) {
            if (datas.get(i).appType == appBean.appType) {
                index = i;
            }
        }
        if (index < 0) {
            return;
        }
        // For a new download the callback replaces the cell at that index; otherwise the cell is
        // only rebound.
        if (isNewDownload && folderBitmapCallback != null) {
            folderBitmapCallback.updateFolderItem(index);
        } else {
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Inside a folder, the folder entry is drawn as an ordinary cell.
        return datas.get(position).appType == HomeShowLogic.TYPE_FOLDER && !inFolder ? VIEW_FOLDER : 0;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType == VIEW_FOLDER
                ? R.layout.item_my_game_folder : R.layout.item_my_game, parent, false);
        if (viewType == VIEW_FOLDER) {
            RecyclerView icons = (RecyclerView) view.findViewById(R.id.recycler_folder);
            // Each folder cell gets its own two-column icon grid, so four icons form a 2 by 2
            // block.
            icons.setLayoutManager(new GridLayoutManager(activity, 2));
            icons.setAdapter(new FolderIconsAdapter());
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AppBean appBean = datas.get(position);
        View view = holder.itemView;
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(appBean.appName);
        // The text is dark grey when there is a background and white when there is none.
        name.setTextColor(hasBackGround ? 0xFF333333 : 0xFFFFFFFF);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                setOperateMode(MODE_OPERATE);
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the cell may have moved since it was
                // bound.
                onCellClick(v, holder.getAdapterPosition());
            }
        });
        if (getItemViewType(position) == VIEW_FOLDER) {
            RecyclerView icons = (RecyclerView) view.findViewById(R.id.recycler_folder);
            // The folder's icons come from HomeShowLogic, not from this list, so they are
            // refreshed on every bind.
            icons.getAdapter().notifyDataSetChanged();
            return;
        }
        CtSimpleDraweView icon = (CtSimpleDraweView) view.findViewById(R.id.iv_icon);
        // Icons are a seventh of the width, or a sixth inside the folder: a width of 1080 gives
        // 154 or 180 pixels.
        icon.getLayoutParams().width = icon.getLayoutParams().height = realWidth / (inFolder ? 6 : 7);
        icon.setImageURI(appBean.appIcon);
        ((TextView) view.findViewById(R.id.tv_status)).setText(statusText(appBean));
        View delete = view.findViewById(R.id.iv_delete);
        delete.setVisibility(operateMode == MODE_OPERATE && canDelete ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 comes back while the cell is being removed, and it is skipped
                // rather than passed to remove. The removal also changes the owner's list, since
                // that list is kept rather than copied.
                int index = holder.getAdapterPosition();
                if (index >= 0) {
                    datas.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
    }

    private void onCellClick(View v, int position) {
        if (position < 0) {
            return;
        }
        if (operateMode == MODE_OPERATE) {
            setOperateMode(MODE_NORMAL);
        } else if (getItemViewType(position) == VIEW_FOLDER && folderBitmapCallback != null) {
            // A cell that is not yet laid out has zero size, and createBitmap rejects a zero side,
            // so each side is at least 1. The x passed on is the cell's left edge inside its
            // parent; location is its position on screen.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(bitmap));
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            folderBitmapCallback.onGetBitmapCallback(bitmap, v.getLeft(), location);
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemClick(datas.get(position).gamePackageName, v, position);
        }
    }

    /** The state of the game's download (its id is the package name): waiting, progress, paused or failed. */
    private String statusText(AppBean appBean) {
        DownloadTask task = CtDownloadManager.getInstance().findDownloadTaskById(appBean.gamePackageName);
        DownloadStatus status = DownloadStatus.of(task);
        if (status == null) {
            return "";
        }
        switch (status) {
            case WAITING:
                return activity.getString(R.string.home_download_waiting);
            case DOWNLOADING:
                long total = task.getDownloadTotalSize();
                // The percent is an integer share of the bytes done: 30 of 120 gives 25%, and a
                // total of 0 gives 0%.
                return (total > 0 ? task.getDownloadFinishedSize() * 100 / total : 0) + "%";
            case PAUSED:
                return activity.getString(R.string.home_download_paused);
            // Only FAILED reaches this branch, since a null status has already returned.
            default:
                return activity.getString(R.string.home_download_failed);
        }
    }

    private class FolderIconsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // At most four icons are shown: the first four folder games in HomeShowLogic's order.
            return Math.min(4, HomeShowLogic.getInstance().getFolderGames().size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CtSimpleDraweView icon = new CtSimpleDraweView(activity);
            // A twentieth of the width, for example 54 pixels at a width of 1080.
            int size = realWidth / 20;
            icon.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(icon) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CtSimpleDraweView) holder.itemView).setImageURI(HomeShowLogic.getInstance().getFolderGames().get(position).appIcon);
        }
    }
}
