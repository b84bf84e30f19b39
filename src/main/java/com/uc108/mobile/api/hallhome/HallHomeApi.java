/*
 * Declares the home page's calls for its dialog, common advertisements and game-card mode reset.
 */
package com.uc108.mobile.api.hallhome;

import android.app.Activity;

public interface HallHomeApi {
    void clearGamecardOperateMode();

    void requestCommonAdvertisement();

    void showHallHomeDialog(Activity activity);
}
