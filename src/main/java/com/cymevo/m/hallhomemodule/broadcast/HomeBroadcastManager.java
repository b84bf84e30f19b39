/*
 * Wraps two kinds of broadcast receiver around listener interfaces and registers them. Location
 * receivers go to the app's LocalBroadcastManager, one at a time. Game-update receivers go through
 * BroadcastManager's global registration, under an owner object. Each receiver only forwards
 * onReceive to its listener, and the game-update one also hands over itself.
 */
package com.cymevo.m.hallhomemodule.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.broadcast.BroadcastActions;
import com.uc108.mobile.broadcast.BroadcastManager;

/** The hall's receivers: location changes and the game resource updates that games announce. */
public class HomeBroadcastManager {
    /** Sent (from any process) when a game's resources were updated. */
    public static final String ACTION_HALL_GAME_UPDATE = "com.uc108.mobile.mgde.bd1.HALL_GAME_UPDATE";
    private static final HomeBroadcastManager instance = new HomeBroadcastManager();
    /**
     * The location receiver now registered, kept so that the next registration can unregister it
     * first; it is written only inside the synchronized register method.
     */
    private LocationModifyBroadcastReceiver locationReceiver;

    public static HomeBroadcastManager getInstance() {
        return instance;
    }

    public interface LocationModifyListener {
        void onLocationModify();
    }

    public interface HallGameUpdateListener {
        void onGameUpdate(Intent intent, BroadcastReceiver receiver);
    }

    public static class LocationModifyBroadcastReceiver extends BroadcastReceiver {
        private final LocationModifyListener listener;

        public LocationModifyBroadcastReceiver(LocationModifyListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onLocationModify();
        }
    }

    public static class HallGameUpdateBroadcastReceiver extends BroadcastReceiver {
        private final HallGameUpdateListener listener;

        public HallGameUpdateBroadcastReceiver(HallGameUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes this receiver along, so the listener knows which registered receiver got the
            // intent.
            listener.onGameUpdate(intent, this);
        }
    }

    /** The hall keeps one location receiver: a new one replaces the one before. */
    public synchronized void registerLocationModifyBroadcastReceiver(LocationModifyBroadcastReceiver receiver) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(CtGlobalDataCenter.applicationContext);
        if (locationReceiver != null) {
            // Unregistering the previous receiver before the field is overwritten keeps at most
            // one location receiver registered through this method. Without this step, an older
            // receiver would keep calling its own onLocationModify.
            manager.unregisterReceiver(locationReceiver);
        }
        locationReceiver = receiver;
        manager.registerReceiver(receiver, new IntentFilter(BroadcastActions.TAG_LOCATION_MODIFY));
    }

    public void registerGameUpdateBroadcastReceiver(Object owner, HallGameUpdateBroadcastReceiver receiver) {
        // Nothing here removes earlier registrations. Each call adds the receiver under the given
        // owner, filtered to ACTION_HALL_GAME_UPDATE only.
        BroadcastManager.getInstance().registerGlobalReceiver(owner, receiver, new IntentFilter(ACTION_HALL_GAME_UPDATE));
    }
}
