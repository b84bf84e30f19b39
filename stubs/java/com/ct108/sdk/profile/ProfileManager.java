/*
 * Stand-in for the account SDK's profile service: the signed-in user's profile.
 */
package com.ct108.sdk.profile;

import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.UserIdentity;

public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private volatile UserProfile userProfile = new UserProfile(0, "", "", "");

    public static ProfileManager getInstance() {
        return instance;
    }

    /** User id 0 while nobody is signed in. */
    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile profile) {
        this.userProfile = profile;
    }

    public UserIdentity getUserIdentity() {
        return IdentityManager.getInstance().getUserIdentity();
    }

    /** Whether this app is the hall app itself (channel setting "tcy_app"). */
    public boolean isTcyApp() {
        return ChannelConfigHelper.channel().optBoolean("tcy_app");
    }
}
