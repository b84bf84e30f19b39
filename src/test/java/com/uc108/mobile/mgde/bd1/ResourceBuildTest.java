/*
 * Checks that app_name, read through the R classes of three libraries, resolves to one string, and
 * that the application's label shows the same text.
 */
package com.uc108.mobile.mgde.bd1;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceBuildTest {

    @Test
    public void handWrittenAppNameIdsResolveToTheAppName() {
        Context context = RuntimeEnvironment.getApplication();
        // The sdk library's value is the reference that the other lookups must equal.
        String appName = context.getString(com.ct108.sdk.R.string.app_name);
        assertEquals(appName, context.getString(com.ct108.channelsdk1.R.string.app_name));
        assertEquals(appName, context.getString(org.cocos2dx.libplugingg.R.string.app_name));
        assertEquals(appName, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }
}
