package com.uc108.mobile.ctdatacenter.data;

import com.uc108.mobile.ctdatacenter.constant.RegisterType;
import com.uc108.mobile.ctdatacenter.listener.UserDataChangeListenerWrapper;

import java.util.HashMap;

/**
 * The signed-in user's data. Listeners hear USER_CHANGED when the user changes and
 * USER_REGISTERED when a new user was registered.
 */
public class UserDataCenter {
    public static final int USER_CHANGED = 3;
    public static final int USER_REGISTERED = 24;
    private static final UserDataCenter instance = new UserDataCenter();
    private int userId;
    private String userName = "";
    private UserArea userArea;

    public static UserDataCenter getInstance() {
        return instance;
    }

    public int getUserID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** Null while no user is signed in. */
    public UserArea getUserArea() {
        return userArea;
    }

    /** The sign-in sets the user; a user id of 0 means signed out. */
    public void setUser(int userId, String userName, UserArea userArea) {
        // The three fields change together under the lock; listeners are notified outside it,
        // later, on the main thread.
        synchronized (this) {
            this.userId = userId;
            // A null name is kept as an empty string, so getUserName never returns null.
            this.userName = userName == null ? "" : userName;
            this.userArea = userArea;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("userid", userId);
        // The stored name is sent, so listeners see an empty string rather than null.
        info.put("username", this.userName);
        UserDataChangeListenerWrapper.notifyChange(USER_CHANGED, "", info);
    }

    public void noticeRegisterEvent(RegisterType type, int userid) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("registertype", type);
        info.put("userid", userid);
        // Only announces the registration; the stored user is not changed.
        UserDataChangeListenerWrapper.notifyChange(USER_REGISTERED, "", info);
    }

    public static class UserArea {
        private final String province;

        public UserArea(String province) {
            this.province = province;
        }

        public String getProvince() {
            return province;
        }
    }
}
