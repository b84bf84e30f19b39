/*
 * Defines the game library's local broadcast actions and two receivers for them, registered
 * through a shared instance. UpdateGameCenterBroadCastReceiver hears only GAME_CENTER_UPDATE and
 * reports it with no data. GameDownloadBroadcastReceiver is registered both with the download
 * library, for download events, and as a local receiver for the three game actions. Its onReceive
 * picks out the game actions and leaves every other broadcast to its base class. Each callback
 * forwards to one GameDownloadListener.
 */
package com.uc108.mobile.gamelibrary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ct108.download.DownloadBroadcastManager;
import com.ct108.download.DownloadTask;
import com.uc108.mobile.broadcast.BroadcastManager;
import com.uc108.mobile.gamelibrary.download.listener.GameDownloadListener;

/**
 * The game library's local broadcasts: the game list was updated (GAME_CENTER_UPDATE), a game was
 * installed or removed, and the downloads' events. Receivers are registered for an owner screen
 * and go with it.
 */
public class GameBroadCastManager {
    public static final String ACTION_GAME_CENTER_UPDATE = "GAME_CENTER_UPDATE";
    public static final String ACTION_APK_INSTALL = "GAME_APK_INSTALL";
    public static final String ACTION_APK_UNINSTALL = "GAME_APK_UNINSTALL";
    /**
     * The extra that carries the package name on the install and uninstall broadcasts;
     * PackageBroadcastReceiver fills it.
     */
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    /**
     * Created eagerly; the instance keeps no state, so its methods only hand receivers to the two
     * broadcast managers.
     */
    private static final GameBroadCastManager instance = new GameBroadCastManager();

    public static GameBroadCastManager getInstance() {
        return instance;
    }

    public interface UpdateGameCenterListener {
        void onUpdateGameCenter();
    }

    public static class UpdateGameCenterBroadCastReceiver extends BroadcastReceiver {
        private final UpdateGameCenterListener listener;

        public UpdateGameCenterBroadCastReceiver(UpdateGameCenterListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored: any broadcast this receiver is registered for
            // counts as a game list update.
            listener.onUpdateGameCenter();
        }
    }

    public static class GameDownloadBroadcastReceiver extends DownloadBroadcastManager.CtDownloadBroadcastReceiver {
        private final GameDownloadListener listener;

        public GameDownloadBroadcastReceiver(GameDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three game actions are checked first. The same receiver also gets the download
            // library's broadcasts, so anything that is not a game action goes on to the base
            // class.
            if (ACTION_GAME_CENTER_UPDATE.equals(intent.getAction())) {
                listener.onGameCenterUpdate();
            } else if (ACTION_APK_INSTALL.equals(intent.getAction())) {
                // The package name is null when the broadcast lacks the extra.
                listener.onApkInstall(intent.getStringExtra(EXTRA_PACKAGE_NAME));
            } else if (ACTION_APK_UNINSTALL.equals(intent.getAction())) {
                listener.onApkUnInstall(intent.getStringExtra(EXTRA_PACKAGE_NAME));
            } else {
                super.onReceive(context, intent);
            }
        }

        @Override
        public void onNewDownload(DownloadTask task) {
            // Each download callback passes the task unchanged to the listener, on whatever thread
            // the base class calls it.
            listener.onNewDownload(task);
        }

        @Override
        public void onDownloadStart(DownloadTask task) {
            listener.onDownloadStart(task);
        }

        @Override
        public void onDownloadUpdated(DownloadTask task) {
            listener.onDownloadUpdated(task);
        }

        @Override
        public void onDownloadPaused(DownloadTask task) {
            listener.onDownloadPaused(task);
        }

        @Override
        public void onDownloadResumed(DownloadTask task) {
            listener.onDownloadResumed(task);
        }

        @Override
        public void onDownloadCanceled(DownloadTask task) {
            listener.onDownloadCanceled(task);
        }

        @Override
        public void onDownloadSuccessed(DownloadTask task) {
            listener.onDownloadSuccessed(task);
        }

        @Override
        public void onDownloadFailed(DownloadTask task) {
            listener.onDownloadFailed(task);
        }
    }

    public void registerUpdateGameCenterBroadcastReceiver(Object owner, UpdateGameCenterBroadCastReceiver receiver) {
        // Only the update action is in the filter, so this receiver hears nothing else.
        BroadcastManager.getInstance().registerLocalReceiver(owner, receiver, new IntentFilter(ACTION_GAME_CENTER_UPDATE));
    }

    /**
     * The receiver hears the download events and the game events; unregistering it when the owner
     * goes ends both.
     */
    public void registerDownloadBroadcastReceiver(Object owner, GameDownloadBroadcastReceiver receiver) {
        // Registering twice lets one receiver get both kinds of events. This registration brings
        // the download events; the local one below, with this filter, brings the game list and
        // install actions.
        DownloadBroadcastManager.getInstance().registerDownloadBroadcastReceiver(receiver);
        IntentFilter filter = new IntentFilter(ACTION_GAME_CENTER_UPDATE);
        filter.addAction(ACTION_APK_INSTALL);
        filter.addAction(ACTION_APK_UNINSTALL);
        BroadcastManager.getInstance().registerLocalReceiver(owner, receiver, filter);
    }
}
