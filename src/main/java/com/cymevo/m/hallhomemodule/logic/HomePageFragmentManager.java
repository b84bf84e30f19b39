package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.content.Context;

import android.content.Intent;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.FriendMessageActivity;
import com.cymevo.m.hallhomemodule.util.NicknameDialogUtil;
import com.cymevo.m.hallhomemodule.view.IHomePageFragment;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The toolbar logic the home tabs share: the search hint, the friend button's red dot (set while
 * a notice is unread, under KEY_UNREAD_NOTICE) and the new user's nickname dialog.
 */
public class HomePageFragmentManager {
    public static final String KEY_UNREAD_NOTICE = "home_unread_notice";
    private final IHomePageFragment view;

    public HomePageFragmentManager(IHomePageFragment view) {
        this.view = view;
    }

    public void initSearchKey(Context context) {
        view.setSearchTvText(context.getString(R.string.home_search_hint));
    }

    public void onResume() {
        updateNoticeRedPoint();
        showModifyNicknameDialog();
    }

    /** Nothing is held while the tab is paused. */
    public void onPause() {
    }

    public void updateNoticeRedPoint() {
        if (HomeConfigManager.getInstance().getBooleanValue(KEY_UNREAD_NOTICE)) {
            view.showFriendRedDot();
        } else {
            view.hideFriendRedDot();
        }
    }

    /** The messages live in the friend service; opening them here clears the red dot. */
    public void onFriendButtonClicked(Activity activity) {
        // The flag is cleared before the activity starts, so when this tab resumes,
        // updateNoticeRedPoint reads false and the dot stays hidden.
        HomeConfigManager.getInstance().setBooleanValue(KEY_UNREAD_NOTICE, false);
        view.hideFriendRedDot();
        activity.startActivity(new Intent(activity, FriendMessageActivity.class));
    }

    public void showModifyNicknameDialog() {
        // This is checked on every resume, so a newly registered user sees the dialog again each
        // time until the key from NicknameDialogUtil.shownKey() reads true.
        if (CtGlobalDataCenter.isNewregister
                && !HomeConfigManager.getInstance().getBooleanValue(NicknameDialogUtil.shownKey())) {
            view.showNickNameDialog();
        }
    }
}
