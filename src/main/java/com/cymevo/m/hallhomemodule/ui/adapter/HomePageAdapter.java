/*
 * Lays out the home list as an optional header, then the rows in their given order, then an
 * optional footer, and maps a position to a row by subtracting rowOffset. The games row builds a
 * FourGameView in its holder and keeps it in myGameView, which the mode, tips and download methods
 * then drive; that view's folder callback opens a popup of the folder games. Game taps from either
 * view go through gameClick, which finds the package in the game cache and launches or downloads
 * the game.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ct108.download.CtDownloadManager;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.HomePageRow;
import com.cymevo.m.hallhomemodule.ui.aggregation.DownloadStatus;
import com.cymevo.m.hallhomemodule.ui.aggregation.FourGameView;
import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.cymevo.m.hallhomemodule.ui.aggregation.IGameView;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;
import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;
import com.uc108.mobile.basecontent.utils.EventUtil;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.gamelibrary.util.GameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page list: the header (banner and activity grids), one holder per row and the footer.
 * A row of type ROW_MY_GAMES is the user's games card (a FourGameView of the listed games that are
 * installed or downloading; its folder opens in a popup window); any other row shows its cards in a grid: a game card shows the game and opens
 * it, another card its picture and opens its link.
 */
public class HomePageAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Serves as a row type in the data and as the games row's view type; the header and footer use
     * negative types, so they cannot clash with it.
     */
    public static final int ROW_MY_GAMES = 1;
    private static final int VIEW_HEADER = -1;
    private static final int VIEW_FOOTER = -2;
    private static final int VIEW_CARDS = 0;
    /**
     * Both mode bits together, so the game cache is asked for games of either mode.
     */
    private static final int ALL_MODES = GameMode.MODE_CLASSIC | GameMode.MODE_OPEN_ROOM;
    private final Activity context;
    private final List<HomePageRow> rows = new ArrayList<>();
    private final GifImages gifs = new GifImages();
    private View header;
    private BaseViewHolder footer;
    /**
     * Prefix of the click event names: a value of home, for example, gives home_card_click. It is
     * empty until setFromStr is called.
     */
    private String fromStr = "";
    /**
     * The view of the most recently created games holder, or null until one exists, which is why
     * the methods that use it check first.
     */
    private FourGameView myGameView;
    /**
     * The latest folder popup; each call to openFolder replaces it.
     */
    private PopupWindow folderWindow;

    public HomePageAdapter(List<HomePageRow> homePageRows, Activity context) {
        this.context = context;
        if (homePageRows != null) {
            rows.addAll(homePageRows);
        }
    }

    public void setFromStr(String fromStr) {
        this.fromStr = fromStr;
    }

    public void addHeader(View view) {
        header = view;
        notifyDataSetChanged();
    }

    public void addFootViewHolder(BaseViewHolder holder) {
        footer = holder;
        notifyDataSetChanged();
    }

    public void setData(List<HomePageRow> homePageRows) {
        rows.clear();
        if (homePageRows != null) {
            rows.addAll(homePageRows);
        }
        notifyDataSetChanged();
    }

    /** Leaves the games card's operate mode. */
    public void changeMyGameMode() {
        if (myGameView != null) {
            myGameView.resetMode();
        }
    }

    public void hideGameTips() {
        if (myGameView != null) {
            myGameView.hideGametips();
        }
    }

    /**
     * A running download (isUpdate) redraws its game's cell; any other change (new, done, failed,
     * installed, removed; an empty id for all) may change which games are the user's, so the
     * games card is built again.
     */
    public void updateDownloadStatus(String id, boolean isUpdate) {
        // When no games view exists yet, a running download falls through to the row refresh
        // below.
        if (isUpdate && myGameView != null) {
            myGameView.updateDownloadStatus(id, true,
                    DownloadStatus.of(CtDownloadManager.getInstance().findDownloadTaskById(id)));
            return;
        }
        // Every games row is rebound. With a header and rows [cards, games, cards], that is
        // position 1 + 1 = 2, and the bind rebuilds the game list from the cache and the download
        // manager.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).type == ROW_MY_GAMES) {
                notifyItemChanged(rowOffset() + i);
            }
        }
    }

    /** Closes the games folder if it is open; true when it was. */
    public boolean dismissFolder() {
        // Only a popup that is still showing is closed and counted; otherwise the result is false.
        if (folderWindow != null && folderWindow.isShowing()) {
            folderWindow.dismiss();
            return true;
        }
        return false;
    }

    public void startGif() {
        gifs.setPlaying(true);
    }

    public void stopGif() {
        gifs.setPlaying(false);
    }

    public static void openLink(Context context, String url) {
        // A null or empty url is ignored; any other url is handed to whatever activity handles its
        // scheme.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // When no activity can open the url, startActivity throws; the error is printed and the
        // tap does nothing.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An installed game starts; another one is downloaded, under its package name. */
    private void openGame(AppBean game) {
        // The launch intent is null when the package is not installed, and a game without a
        // download url is then left alone. The download's id is the package name, the same id that
        // findDownloadTaskById is given elsewhere in this adapter.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(game.gamePackageName);
        if (launch != null) {
            context.startActivity(launch);
        } else if (!TextUtils.isEmpty(game.downloadUrl)) {
            CtDownloadManager.getInstance().startDownload(game.gamePackageName, game.downloadUrl);
        }
    }

    private final MyGameAdapter.OnItemClickListener gameClick = new MyGameAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(String packagename, View v, int position) {
            // The first game with that package is used; a package the cache lacks does nothing and
            // sends no event.
            for (AppBean game : GameCacheManager.getInstance().getAppBeans(ALL_MODES)) {
                if (TextUtils.equals(game.gamePackageName, packagename)) {
                    EventUtil.onEvent(fromStr + "_mygame_click");
                    openGame(game);
                    return;
                }
            }
        }
    };

    /**
     * This is 1 when a header is set, so row i sits at position i + 1.
     */
    private int rowOffset() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A header, three rows and a footer give 5 items: position 0 is the header, positions 1 to
        // 3 are rows 0 to 2, and position 4 is the footer.
        return rowOffset() + rows.size() + (footer == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null && position == 0) {
            return VIEW_HEADER;
        }
        if (footer != null && position == getItemCount() - 1) {
            return VIEW_FOOTER;
        }
        return rows.get(position - rowOffset()).type == ROW_MY_GAMES ? ROW_MY_GAMES : VIEW_CARDS;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEADER || viewType == VIEW_FOOTER) {
            // The holder given to addFootViewHolder is returned as it is, while the header view is
            // wrapped in a holder whose bind does nothing.
            BaseViewHolder holder = viewType == VIEW_FOOTER ? footer : new BaseViewHolder(header) {
                @Override
                public void onBindViewHolder(Object obj) {
                }
            };
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return holder;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ROW_MY_GAMES) {
            return new MyGamesHolder(inflater.inflate(R.layout.item_home_my_games, parent, false));
        }
        return new CardsHolder(inflater.inflate(R.layout.item_home_cards, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The header and footer have negative types and are bound with null; each row gets its
        // HomePageRow.
        holder.onBindViewHolder(viewType < 0 ? null : rows.get(position - rowOffset()));
    }

    private static AppBean gameOf(HomePageCardItem item) {
        // An empty abbreviation gives null without asking the cache, and a null game makes the
        // card show its own picture and title and open its own link.
        return TextUtils.isEmpty(item.gameAbbreviation) ? null
                : GameCacheManager.getInstance().getAppCacheByAbbr(item.gameAbbreviation);
    }

    class MyGamesHolder extends BaseViewHolder {
        final TextView title;

        MyGamesHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            ViewGroup games = (ViewGroup) itemView.findViewById(R.id.fl_games);
            // Each games holder that is built replaces myGameView. A tap on the folder opens the
            // popup, and the bitmap and position passed to the callback go unused.
            myGameView = new FourGameView(context, games, new IGameView.FolderBitmapCallback() {
                @Override
                public void onGetBitmapCallback(Bitmap bm, int x, int[] location) {
                    openFolder();
                }
            });
            myGameView.setOnItemClickListener(gameClick);
            games.addView(myGameView.getView());
        }

        @Override
        public void onBindViewHolder(Object obj) {
            title.setText(((HomePageRow) obj).title);
            List<AppBean> games = new ArrayList<>();
            // A game counts as the user's when it is installed or has a download task under its
            // package name; that list passes through HomeShowLogic.getMyGames before it is shown.
            for (AppBean game : GameCacheManager.getInstance().getAppBeans(ALL_MODES)) {
                if (GameUtils.isGameInstalled(game)
                        || CtDownloadManager.getInstance().findDownloadTaskById(game.gamePackageName) != null) {
                    games.add(game);
                }
            }
            myGameView.showGame(HomeShowLogic.getInstance().getMyGames(games));
        }
    }

    private void openFolder() {
        // A new folder view and popup are made on each tap, filled from HomeShowLogic's folder
        // games and centred on the activity's window; their taps go through gameClick just as the
        // card's do.
        FourGameView folderView = new FourGameView(context, null, true, HomeShowLogic.TYPE_FOLDER);
        folderView.setOnItemClickListener(gameClick);
        folderView.showGame(HomeShowLogic.getInstance().getFolderGames());
        folderWindow = new PopupWindow(folderView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        folderWindow.setOutsideTouchable(true);
        folderWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    class CardsHolder extends BaseViewHolder {
        final TextView title;
        final GridLayout grid;

        CardsHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            grid = (GridLayout) itemView.findViewById(R.id.grid_cards);
        }

        @Override
        public void onBindViewHolder(Object obj) {
            HomePageRow row = (HomePageRow) obj;
            title.setText(row.title);
            // The cards are rebuilt on each bind, since a recycled holder may still hold another
            // row's cards.
            grid.removeAllViews();
            for (final HomePageCardItem item : row.items) {
                View card = LayoutInflater.from(context).inflate(R.layout.item_home_card, grid, false);
                // A card that names a cached game shows that game's icon and name and opens the
                // game; any other card shows its own picture and title and opens its content as a
                // link.
                final AppBean game = gameOf(item);
                CtSimpleDraweView picture = (CtSimpleDraweView) card.findViewById(R.id.iv_pic);
                picture.setImageURI(game != null ? game.appIcon : item.picUrl);
                gifs.add(picture);
                ((TextView) card.findViewById(R.id.tv_name)).setText(game != null ? game.appName : item.title);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUtil.onEvent(fromStr + "_card_click");
                        if (game != null) {
                            openGame(game);
                        } else {
                            openLink(context, item.content);
                        }
                    }
                });
                grid.addView(card);
            }
        }
    }
}
