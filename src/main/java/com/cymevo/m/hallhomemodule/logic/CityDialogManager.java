/*
 * Decides whether to offer the change-city dialog and builds both city dialogs with one shared
 * builder. initChangeCityDialog checks the profile and a stored flag. It then either sets
 * need_show_change_city while the home fragment is hidden, or hands a DialogBean to DialogUtil,
 * whose createDialog builds the dialog. Both show methods set their shown flag and clear their
 * pending flag before building, so a built dialog is never left pending.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.HomePageFragment;
import com.uc108.gamecenter.commonutils.utils.CollectionUtils;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.util.List;

/**
 * The home page's city dialogs: the change-city offer for a city the user did not choose, and the
 * location-fail notice. Each is shown once; while the home page is hidden it is kept for
 * HomePageFragment to show when it appears (the need_show_* flags).
 */
public class CityDialogManager {
    private static final String SHOWED_CHANGE_CITY = "has_showed_change_city";
    private static CityDialogManager instance;

    public static synchronized CityDialogManager getInstance() {
        if (instance == null) {
            instance = new CityDialogManager();
        }
        return instance;
    }

    public void initChangeCityDialog(final Context context) {
        ProfileApi profileApi = ApiManager.getProfileApi();
        // Returns without showing when the user already chose a city, when getIsIgnoreDituiCity is
        // true, or when the change-city dialog was already built once.
        if (!TextUtils.isEmpty(profileApi.getLastChoiceCity()) || profileApi.getIsIgnoreDituiCity()
                || HomeConfigManager.getInstance().getBooleanValue(SHOWED_CHANGE_CITY)) {
            return;
        }
        // While the home page is hidden, only the pending flag is set, and no dialog is created
        // here.
        if (HomePageFragment.isFragmentHidden) {
            HomeConfigManager.getInstance().setBooleanValue("need_show_change_city", true);
            return;
        }
        // The dialog type and the number 6 go to the dialog manager, whose needShowDialog decides
        // whether to show it now. The context must be an Activity, or this cast throws
        // ClassCastException.
        DialogBean dialogBean = new DialogBean(DialogBean.DialogType.CITY_INTERVENE, 6, (Activity) context, true) {
            @Override
            public Dialog createDialog() {
                return showChangeCityDialog(context);
            }
        };
        if (DialogUtil.needShowDialog(dialogBean)) {
            dialogBean.showDialog();
        }
    }

    public Dialog showChangeCityDialog(Context context) {
        // The flag is written before the dialog is built, so once it has been created,
        // initChangeCityDialog returns early even if the user closes it without choosing.
        HomeConfigManager.getInstance().setBooleanValue(SHOWED_CHANGE_CITY, true);
        HomeConfigManager.getInstance().setBooleanValue("need_show_change_city", false);
        List<String> cityList = ApiManager.getProfileApi().getShowCity();
        // For ["A", "B"] the text uses getDisplayCurrentCity("A", "B"). For a single entry the
        // second argument is "", and for an empty or absent list the city text is "".
        String city = CollectionUtils.isEmpty(cityList) ? "" : ApiManager.getProfileApi()
                .getDisplayCurrentCity(cityList.get(0), cityList.size() > 1 ? cityList.get(1) : "");
        return chooseCityDialog(context, context.getString(R.string.home_change_city_tips, city));
    }

    public Dialog showLocationFailDialog(Context context) {
        HomeConfigManager.getInstance().setBooleanValue("has_showed_location_fail", true);
        HomeConfigManager.getInstance().setBooleanValue("need_show_location_fail", false);
        return chooseCityDialog(context, context.getString(R.string.home_location_fail_tips));
    }

    private Dialog chooseCityDialog(final Context context, String description) {
        return new HallAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.home_city_title))
                .setDescription(description)
                .setNegativeButton(context.getString(R.string.home_later), null)
                .setPositiveButton(context.getString(R.string.home_choose_city), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Casts the same context to Activity to open the location chooser, so
                        // callers of chooseCityDialog must pass an Activity.
                        ApiManager.getProfileApi().showChooseLocationActivity((Activity) context, "");
                    }
                }).create();
    }
}
