/*
 * Checks two commonutils helpers under Robolectric: CacheHelper saving a list under a key and
 * reading it back through a new helper, and StringUtils.editCityName shortening long city names.
 */
package com.uc108.mobile.basecontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.uc108.gamecenter.commonutils.utils.CacheHelper;
import com.uc108.gamecenter.commonutils.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HallUtilsTest {
    /**
     * A field, so the anonymous listeners can assign it. It still holds the list from the first
     * read, so assertNull at the end passes only if onRead is called with null for the missing
     * key.
     */
    private Object read;

    @Test
    public void cachedListComesBackAfterRestart() {
        new CacheHelper<List<String>>().saveObject("rows", new ArrayList<>(Arrays.asList("a", "b")));
        // A new helper stands for the next start of the app: it reads what the file keeps.
        new CacheHelper<List<String>>().openObject("rows", new CacheHelper.CacheListener<List<String>>() {
            @Override
            public void onRead(List<String> object) {
                read = object;
            }
        });
        // Asserted right after openObject, so the listener must have run before openObject
        // returned.
        assertEquals(Arrays.asList("a", "b"), read);

        new CacheHelper<List<String>>().openObject("never_saved", new CacheHelper.CacheListener<List<String>>() {
            @Override
            public void onRead(List<String> object) {
                read = object;
            }
        });
        assertNull(read);
    }

    @Test
    public void cityNameOverFourCharactersIsCutToThreeAndDots() {
        // Seven characters become the first three plus "..."; four characters stay as they are.
        assertEquals("黑龙江...", StringUtils.editCityName("黑龙江省哈尔滨"));
        assertEquals("张家口市", StringUtils.editCityName("张家口市"));
    }
}
