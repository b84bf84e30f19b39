/*
 * Finds the user's city in the background and then asks the home page fragment to load data for
 * it. doInBackground starts a location request through the profile API, waits a fixed three
 * seconds, and returns whatever the listener stored by then. onPostExecute runs on the UI thread
 * and uses the located city if it has a name. Otherwise it uses the profile API's last network
 * city. Failing both, it loads with an empty location and may show a location-failure dialog.
 */
package com.cymevo.m.hallhomemodule.logic;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.cymevo.m.hallhomemodule.ui.HomePageFragment;
import com.uc108.gamecenter.commonutils.utils.LogUtil;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.profile.ProfileApi;
import com.uc108.mobile.api.profile.bean.City;
import com.uc108.mobile.dialogmanager.DialogUtil;
import com.uc108.mobile.dialogmanager.bean.DialogBean;

import java.lang.ref.WeakReference;

/**
 * 获取位置异步任务
 */

public class HomeLocationAsyncTask extends AsyncTask<Void, Integer, City> {

    /**
     * Held weakly so a task still waiting on location does not keep the fragment alive;
     * onPostExecute does nothing beyond logging once it is gone.
     */
    private WeakReference<HomePageFragment> mHomePageFragment;

    public HomeLocationAsyncTask(HomePageFragment fragment) {
        mHomePageFragment = new WeakReference<>(fragment);

    }

    @Override
    protected void onPostExecute(City city) {
        super.onPostExecute(city);
        // city is never null here, because doInBackground always returns the City it created, but
        // its name fields stay unset when no location arrived within the wait.
        LogUtil.i("zht", "city:" + city.getCityName()
                + "  " + city.getDistrictName() + " "
                + mHomePageFragment.get());
        if (mHomePageFragment.get() != null) {
            if (!TextUtils.isEmpty(city.getCityName())) {
                mHomePageFragment.get().getHomeDataByLocation(
                        city.getCityName(),
                        city.getDistrictName(), true);
            } else {
                // Fallback order: located city, then the profile API's last network city and
                // district, then empty strings.
                String netCity = ApiManager.getProfileApi().getLastNetCity();
                String netDistrict = ApiManager.getProfileApi().getLastNetDistrict();
                if (!TextUtils.isEmpty(netCity)) {
                    CityDialogManager.getInstance().initChangeCityDialog(mHomePageFragment.get().getActivity());
                    mHomePageFragment.get().getHomeDataByLocation(netCity, netDistrict, true);
                } else {
                    if (!HomeConfigManager.getInstance().getBooleanValue("has_showed_location_fail")) {//当前版本里面，如果弹出了该对话框，不再次弹出

                        // While the fragment is hidden no dialog is shown, and the flag written
                        // below records that instead.
                        if (!HomePageFragment.isFragmentHidden) {
                            DialogBean dialogBean = new DialogBean(DialogBean.DialogType.LOCATION_FAIL, 6, mHomePageFragment.get().getActivity(), true) {
                                @Override
                                public Dialog createDialog() {
                                    return CityDialogManager.getInstance().showLocationFailDialog(mHomePageFragment.get().getActivity());
                                }

                            };
                            if (DialogUtil.needShowDialog(dialogBean)) {
                                dialogBean.showDialog();
                            }
                        } else {
                            HomeConfigManager.getInstance().setBooleanValue("need_show_location_fail", true);
                        }
                    }
                    mHomePageFragment.get().getHomeDataByLocation("", "", true);
                }
            }
        }
    }

    @Override
    protected City doInBackground(Void... params) {
        final City localCity = new City();
        // A one-element array lets the anonymous listener see a flag this method changes later; it
        // is only read or written under localCity's lock.
        final boolean[] waitEnded = {false};
        // The listener may fill localCity on another thread. It does so under localCity's lock and
        // only before the fixed wait below ends, so the returned City is never changed half-way.
        ApiManager.getProfileApi().getLocation(new ProfileApi.LocationListener() {
            @Override
            public void onResult(String province, String city, String district, String dtLocation) {
                LogUtil.i("zht111", "local onResult:" + province + city + dtLocation);
                synchronized (localCity) {
                    if (waitEnded[0]) {
                        return;
                    }
                    localCity.setProvinceName(province);
                    localCity.setCityName(city);
                    localCity.setDistrictName(district);
                }
            }
        });
        try {
            // The wait always lasts the full three seconds, even if the listener answered sooner.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt is only logged, and the City is still returned as filled so far.
            e.printStackTrace();
        }
        // Setting the flag under the same lock makes any later listener call return without
        // touching the City that onPostExecute reads.
        synchronized (localCity) {
            waitEnded[0] = true;
            return localCity;
        }
    }

}
