package com.uc108.mobile.api.apimanager;

import android.app.Activity;
import android.content.Intent;

import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.api.hallhome.HallHomeApi;
import com.uc108.mobile.api.hallhome.bean.Advertisement;
import com.uc108.mobile.broadcast.BroadcastManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last answer only. A failed request leaves the previous list in place, because Answer
 * ignores errors.
 */
class HallHomeApiImpl implements HallHomeApi {
    /** The advertisements the hall shows outside the home page, from the last answer. */
    List<Advertisement> commonAdvertisements = new ArrayList<>();

    /** The home page leaves the my-games card's operate mode on this broadcast. */
    @Override
    public void clearGamecardOperateMode() {
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent("tag_everywhere_click"));
    }

    @Override
    public void requestCommonAdvertisement() {
        // No user parameters and no tag: this request is the same for every user and screen.
        HallServer.get("/hall/advertisement/common", null, null, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                // The list is replaced whole, never edited in place, so a caller holding the old
                // list keeps a complete one. A missing array gives an empty list.
                commonAdvertisements = Advertisement.list(data.optJSONArray("advertisements"));
            }
        });
    }

    @Override
    public void showHallHomeDialog(Activity activity) {
        // The hall home's pop-up belongs to the hall home screen.
    }
}
