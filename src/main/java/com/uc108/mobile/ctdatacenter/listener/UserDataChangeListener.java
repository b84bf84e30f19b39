package com.uc108.mobile.ctdatacenter.listener;

import java.util.HashMap;

/**
 * Called on the main thread, through UserDataChangeListenerWrapper.notifyChange.
 */
public interface UserDataChangeListener {
    /** result: one of UserDataCenter's USER_* codes; info: the changed values. */
    void onUserDataChangeListener(int result, String errcode, HashMap<String, Object> info);
}
