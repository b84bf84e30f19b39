/*
 * One shared instance keeps two identity maps that record, per owner, each receiver it registered.
 * Registering goes to the platform first and then into the owner's list. unregisterReceivers takes
 * the owner's lists out of both maps and unregisters every receiver in them. Each method that
 * touches the maps is synchronized on the instance.
 */
package com.uc108.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers receivers for an owner (a screen): local ones on the support LocalBroadcastManager,
 * global ones on the application context. The owner's receivers are all unregistered when it is
 * destroyed (BaseActivity and BaseFragment call {@link #unregisterReceivers}).
 */
public class BroadcastManager {
    private static BroadcastManager instance;
    /**
     * IdentityHashMap keys by reference, so two owners that are equal() still keep separate lists.
     */
    private final Map<Object, List<BroadcastReceiver>> localReceivers = new IdentityHashMap<>();
    private final Map<Object, List<BroadcastReceiver>> globalReceivers = new IdentityHashMap<>();

    /**
     * Created lazily under the class lock, so threads calling at once still share one instance.
     */
    public static synchronized BroadcastManager getInstance() {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        return instance;
    }

    /**
     * CtGlobalDataCenter.applicationContext must be set before any registration, sending or
     * unregistering. Receivers are tied to this application context rather than to the owner.
     */
    private static Context context() {
        return CtGlobalDataCenter.applicationContext;
    }

    public synchronized void registerLocalReceiver(Object owner, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context()).registerReceiver(receiver, filter);
        add(localReceivers, owner, receiver);
    }

    /** Registers for broadcasts from anywhere, games in other processes included. */
    public synchronized void registerGlobalReceiver(Object owner, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a receiver registered on a context can state that it is exported;
            // RECEIVER_EXPORTED lets broadcasts from other apps and processes reach it.
            context().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context().registerReceiver(receiver, filter);
        }
        add(globalReceivers, owner, receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context()).sendBroadcast(intent);
    }

    public synchronized void unregisterReceivers(Object owner) {
        // remove both fetches and forgets the list, so a repeat call for the same owner, or an
        // owner that never registered, finds null and does nothing.
        List<BroadcastReceiver> local = localReceivers.remove(owner);
        if (local != null) {
            for (BroadcastReceiver receiver : local) {
                LocalBroadcastManager.getInstance(context()).unregisterReceiver(receiver);
            }
        }
        List<BroadcastReceiver> global = globalReceivers.remove(owner);
        if (global != null) {
            for (BroadcastReceiver receiver : global) {
                context().unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Creates the owner's list on first use and appends in registration order.
     */
    private static void add(Map<Object, List<BroadcastReceiver>> map, Object owner, BroadcastReceiver receiver) {
        List<BroadcastReceiver> list = map.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            map.put(owner, list);
        }
        list.add(receiver);
    }
}
