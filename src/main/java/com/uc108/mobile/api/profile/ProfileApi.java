package com.uc108.mobile.api.profile;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

/** The user's profile data: cities, goods numbers and menus. */
public interface ProfileApi {
    interface LocationListener {
        void onResult(String province, String city, String district, String dtLocation);
    }

    interface ProfileMenuListener {
        void onGetMenus();

        void onError();
    }

    /**
     * Clears goods numbers and menus, but not the basic info; see cleanUserinfoData.
     */
    void cleanData();

    void cleanUserinfoData();

    /** The name to show for a city and its district. */
    String getDisplayCurrentCity(String city, String district);

    /**
     * Gives 0 for a user with no number set.
     */
    int getFlowerNumber(int userId);

    void setFlowerNumber(int userId, int number);

    void setTongbaoNumber(int userId, int number);

    void setDuihuanquanNumber(int userId, int number);

    /**
     * Happy coin numbers are strings, unlike the other goods numbers.
     */
    void setHappyCoinNumberTotal(int userId, String number);

    void setHappyCoinNumberCanGive(int userId, String number);

    boolean getIsIgnoreDituiCity();

    String getLastChoiceCity();

    String getLastNetCity();

    String getLastNetDistrict();

    /**
     * Asynchronous. The listener is called only when the answer succeeds.
     */
    void getLocation(LocationListener listener);

    /** The city to show, then its district if one is known; empty with no city. */
    List<String> getShowCity();

    void getProfileMenu(ProfileMenuListener listener);

    void getUserBasicInfo();

    void showChooseLocationActivity(Activity activity, String from);

    void showFresherTaskActivity(Context context, Fragment fragment);
}
