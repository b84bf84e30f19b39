/*
 * Checks that a local receiver registered against a BaseActivity counts only broadcasts matching
 * its filter and stops hearing them once that activity is destroyed.
 */
package com.uc108.mobile.broadcast;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.uc108.mobile.basecontent.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {
    /**
     * Counts deliveries to the receiver; the test expects 1 both before and after the destroy.
     */
    private int heard;

    @Test
    public void localReceiverHearsLocalBroadcastUntilItsScreenIsDestroyed() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard++;
            }
        };
        BroadcastManager.getInstance().registerLocalReceiver(screen.get(), receiver,
                new IntentFilter(BroadcastActions.TAG_LOCATION_MODIFY));

        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        // A different action must not reach a receiver filtered on location-modify.
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_SETGAME_QUIT));
        // Idling makes any delivery posted to the main looper run before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard);

        // No explicit unregister follows, so the second count of 1 shows the registration ends
        // with the activity's destroy.
        screen.pause().stop().destroy();
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(BroadcastActions.TAG_LOCATION_MODIFY));
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard);
    }
}
