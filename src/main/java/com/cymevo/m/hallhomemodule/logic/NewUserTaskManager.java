package com.cymevo.m.hallhomemodule.logic;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc108.ctimageloader.view.CtSimpleDraweView;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * The new-user task entry on the home page: shown, with its red point, to a user who has just
 * registered; the bottom banner has no data of its own here and stays hidden.
 */
public class NewUserTaskManager {
    private static NewUserTaskManager instance;
    private View entryParent;
    private View entry;
    private TextView redPoint;

    public static synchronized NewUserTaskManager getInstance() {
        if (instance == null) {
            instance = new NewUserTaskManager();
        }
        return instance;
    }

    public void init(Context context, TextView countDownTV, TextView redPointTV, RelativeLayout newTaskParentRL,
                     CtSimpleDraweView bottomBanner, RelativeLayout newTaskRL) {
        entryParent = newTaskParentRL;
        entry = newTaskRL;
        redPoint = redPointTV;
        // The banner is hidden once here, and nothing in this class shows it again.
        bottomBanner.setVisibility(View.GONE);
    }

    public void getNewTaskEntry() {
        // There are no views before init. Only entry is checked, because init sets all three
        // together.
        if (entry == null) {
            return;
        }
        // The entry, its parent and its red point always share one visibility.
        int visibility = CtGlobalDataCenter.isNewregister ? View.VISIBLE : View.GONE;
        entryParent.setVisibility(visibility);
        entry.setVisibility(visibility);
        redPoint.setVisibility(visibility);
    }
}
