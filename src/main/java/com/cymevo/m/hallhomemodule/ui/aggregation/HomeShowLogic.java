/*
 * Splits the user's game list into what the my-games card shows and what goes into its folder, and
 * animates a game's picture flying into the folder. getMyGames fills the shared folderGames list
 * as a side effect, so getFolderGames reflects only the latest split. The folder cell that
 * getMyGames appends is built by getMyGamesFolder. The animation draws a snapshot of the source
 * view on the root view's overlay and moves it to the target's place.
 */
package com.cymevo.m.hallhomemodule.ui.aggregation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the my-games card shows: the first FOLDER_POSITION games, then a folder cell (an AppBean of
 * type TYPE_FOLDER) holding the rest; and the animation of a game flying into the folder.
 */
public class HomeShowLogic {
    public static final int TYPE_FOLDER = 100002;
    public static final int FOLDER_POSITION = 8;
    private static HomeShowLogic instance;
    /**
     * Refilled by each getMyGames call and handed out as is by getFolderGames, so a caller that
     * keeps it sees the next split's contents.
     */
    private final List<AppBean> folderGames = new ArrayList<>();

    public static synchronized HomeShowLogic getInstance() {
        if (instance == null) {
            instance = new HomeShowLogic();
        }
        return instance;
    }

    public List<AppBean> getMyGames(List<AppBean> games) {
        // Cleared first so that a list of FOLDER_POSITION or fewer games leaves the folder empty
        // rather than holding the previous split.
        folderGames.clear();
        if (games.size() <= FOLDER_POSITION) {
            return new ArrayList<>(games);
        }
        // Example: 11 games give the first 8 here, games 8 to 10 in the folder, and a ninth cell
        // for the folder itself. Copies keep the result apart from the caller's list.
        List<AppBean> shown = new ArrayList<>(games.subList(0, FOLDER_POSITION));
        folderGames.addAll(games.subList(FOLDER_POSITION, games.size()));
        shown.add(getMyGamesFolder());
        return shown;
    }

    public List<AppBean> getFolderGames() {
        return folderGames;
    }

    public AppBean getMyGamesFolder() {
        AppBean folder = new AppBean();
        folder.appType = TYPE_FOLDER;
        folder.appName = CtGlobalDataCenter.applicationContext.getString(R.string.home_my_games_folder);
        return folder;
    }

    /** Draws from's picture over the window and moves it, shrinking, onto to. */
    public void showAddGameAnimation(View from, View to) {
        // The window's overlay came with API 18; below it the game is added without the animation.
        if (from == null || to == null || from.getWidth() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        final ViewGroup root = (ViewGroup) from.getRootView();
        // The overlay shows this snapshot of from as drawn now, not from itself.
        Bitmap bitmap = Bitmap.createBitmap(from.getWidth(), from.getHeight(), Bitmap.Config.ARGB_8888);
        from.draw(new Canvas(bitmap));
        final BitmapDrawable drawable = new BitmapDrawable(from.getResources(), bitmap);
        final int[] start = new int[2];
        final int[] end = new int[2];
        from.getLocationInWindow(start);
        to.getLocationInWindow(end);
        final int size = from.getWidth();
        root.getOverlay().add(drawable);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                int x = (int) (start[0] + (end[0] - start[0]) * f);
                int y = (int) (start[1] + (end[1] - start[1]) * f);
                // The picture shrinks to half its width: at f = 0.5 the side is 0.75 of from's
                // width, and at the end it is 0.5.
                int s = (int) (size * (1 - f / 2));
                drawable.setBounds(x, y, x + s, y + s);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the drawable at the end keeps the overlay from holding the last frame.
                root.getOverlay().remove(drawable);
            }
        });
        animator.start();
    }
}
