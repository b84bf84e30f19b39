package com.cymevo.m.hallhomemodule.view;

/**
 * The toolbar side of a home tab (home page, game list) that HomePageFragmentManager drives.
 */
public interface IHomePageFragment {

    void showFriendRedDot();

    void hideFriendRedDot();

    void showNickNameDialog();

    void setSearchTvText(String text);
}
