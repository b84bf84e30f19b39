/*
 * Keeps one process-wide list of user data listeners and hands each change to all of them on the
 * main thread, so a listener may touch the UI. The list is copy-on-write, so listeners can be
 * added or removed from any thread, even inside a callback, without disturbing a delivery in
 * progress.
 */
package com.uc108.mobile.ctdatacenter.listener;

import com.cymevo.m.ctthread.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners to user data changes; they hear each change on the main thread.
 */
public class UserDataChangeListenerWrapper {
    private static final List<UserDataChangeListener> listeners = new CopyOnWriteArrayList<UserDataChangeListener>();

    public static void addUserDataChangeListener(UserDataChangeListener listener) {
        // A null listener or one already registered is ignored, so each listener hears a change
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeUserDataChangeListener(UserDataChangeListener listener) {
        listeners.remove(listener);
    }

    public static void notifyChange(final int result, final String errcode, final HashMap<String, Object> info) {
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the posted task runs, not when notifyChange is called, so
                // a listener added in between still hears this change.
                for (UserDataChangeListener listener : listeners) {
                    listener.onUserDataChangeListener(result, errcode, info);
                }
            }
        });
    }
}
