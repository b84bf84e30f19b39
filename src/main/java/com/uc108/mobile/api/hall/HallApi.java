/*
 * Declares the hall's entry points for other modules: opening the home, search and push-target
 * screens, exiting, reporting, patch requests, forwarding QQ share results and recording the last
 * login time. The find-game menus come back through RequestFindGameListener as a list of
 * FoundModule or through onError.
 */
package com.uc108.mobile.api.hall;

import android.content.Context;
import android.content.Intent;

import com.uc108.mobile.api.profile.bean.FoundModule;

import java.util.List;
import java.util.Map;

public interface HallApi {
    interface RequestFindGameListener {
        void onGetMenus(List<FoundModule> menuList);

        void onError();
    }

    void checkReport();

    void exit();

    void requestFindGameMenus(RequestFindGameListener listener);

    void requestTinkerPatch();

    void resetActivityBg(Context context);

    void setLastLoginTime(long timeMillis);

    void shareQQOnActivityResult(int requestCode, int resultCode, Intent data);

    void showGameSearchActivity(Context context, String from);

    void showHallhomeActivity(Context context, String selectPage, boolean isFromFindGame);

    void startActivityByPushJumpInfo(Context context, Map<String, String> pushJumpInfo, boolean fromNotification);
}
