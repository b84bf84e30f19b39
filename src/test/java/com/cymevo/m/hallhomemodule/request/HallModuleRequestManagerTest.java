/*
 * Robolectric tests of the home-page data HallModuleRequestManager fetches from StandInServer, and
 * of the no-upgrade login counter HallModuleDbManager stores. The Home listener keeps whatever
 * onResult delivers, and requestHome polls with GameLibraryTest.waitFor until rows arrive. The
 * counter test closes the manager's static helper and nulls it by reflection, so the next read has
 * to reopen the database.
 */
package com.cymevo.m.hallhomemodule.request;

import static com.uc108.mobile.gamelibrary.GameLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymevo.m.hallhomemodule.bean.HomePageRow;
import com.cymevo.m.hallhomemodule.db.HallModuleDbManager;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.api.hallhome.bean.HomePageCardItem;

import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HallModuleRequestManagerTest {

    /**
     * onError does nothing, so a failed request leaves rows null and requestHome's wait fails.
     */
    static class Home extends HallModuleRequestManager.HomePageDataListener {
        List<HomePageRow> rows;
        List<HomePageCardItem.HomePageAdvertisement> banners;
        JSONArray backgrounds;

        @Override
        public void onResult(JSONArray jsonArray, List<HomePageRow> homePageRows, List<HomePageCardItem.HomePageAdvertisement> ads) {
            backgrounds = jsonArray;
            banners = ads;
            rows = homePageRows;
        }

        @Override
        public void onError(int code) {
        }
    }

    private static Home requestHome() throws InterruptedException {
        final Home home = new Home();
        // "home" names the page whose data is asked for.
        HallModuleRequestManager.getNewHomePageData(home, "home");
        waitFor(() -> home.rows != null);
        return home;
    }

    /** With no city the page is country-wide; once located, the located city's rows and banners come. */
    @Test
    public void homeDataForTheCityShownComesBackAsRowsAndBanners() throws Exception {
        StandInServer.start();
        // Before any location is known the page has two rows and no banners.
        Home countryWide = requestHome();
        assertEquals(2, countryWide.rows.size());
        assertTrue(countryWide.banners.isEmpty());

        final AtomicReference<String> located = new AtomicReference<>();
        // Waits for the location callback; afterwards the shown city list is ["杭州", "西湖区"].
        ApiManager.getProfileApi().getLocation((province, city, district, dtLocation) -> located.set(city));
        waitFor(() -> located.get() != null);
        assertEquals(Arrays.asList("杭州", "西湖区"), ApiManager.getProfileApi().getShowCity());

        // The same request now returns the city's data: four rows, with the second titled 杭州热门,
        // and a first banner holding two adverts.
        Home city = requestHome();
        assertEquals(4, city.rows.size());
        assertEquals("杭州热门", city.rows.get(1).title);
        assertEquals("gd", city.rows.get(1).items.get(0).gameAbbreviation);
        assertEquals(2, city.banners.get(0).advertList.size());
        assertEquals("杭州掼蛋大赛", city.banners.get(0).advertList.get(0).advertList.get(0).title);
        assertEquals(1, city.backgrounds.length());
    }

    @Test
    public void noUpgradeLoginCountSurvivesRestart() throws Exception {
        // A user with no record reads as 0 times.
        assertEquals(0, HallModuleDbManager.getUserLoginNoUpgradeTimes("1001").get("times"));
        HallModuleDbManager.replaceUserLoginNoUpgradeTimes("1001", 2, 1700000000000L);
        // The second replace overwrites the first for the same user, so the reread gives 3 and the
        // second timestamp.
        HallModuleDbManager.replaceUserLoginNoUpgradeTimes("1001", 3, 1700086400000L);
        // A restart: the open database goes and is opened anew.
        Field helper = HallModuleDbManager.class.getDeclaredField("helper");
        helper.setAccessible(true);
        ((SQLiteOpenHelper) helper.get(null)).close();
        // With the helper closed and nulled, the read below must come from what was written to
        // storage.
        helper.set(null, null);
        Map<String, Object> stored = HallModuleDbManager.getUserLoginNoUpgradeTimes("1001");
        assertEquals(3, stored.get("times"));
        assertEquals(1700086400000L, stored.get("timeMills"));
        // Another user's count is untouched and still reads 0.
        assertEquals(0, HallModuleDbManager.getUserLoginNoUpgradeTimes("1002").get("times"));
    }
}
