package com.cymevo.m.hallhomemodule.ui;

import static com.uc108.mobile.gamelibrary.GameLibraryTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void explore() throws Exception {
        ActivityController<HallHomeActivity> controller = Robolectric.buildActivity(HallHomeActivity.class).setup();
        HallHomeActivity hall = controller.get();
        View root = hall.getWindow().getDecorView();
        waitFor(() -> shows(root, "热门游戏") || shows(root, "杭州热门"));
        System.out.println("CITY " + ((TextView) hall.findViewById(R.id.tv_vice_title)).getText() + " default=" + shows(root, "热门游戏") + " hz=" + shows(root, "杭州热门"));
        hall.findViewById(R.id.city_ll).performClick();
        Intent next = shadowOf(hall).getNextStartedActivity();
        System.out.println("NEXT " + next);
    }
}
