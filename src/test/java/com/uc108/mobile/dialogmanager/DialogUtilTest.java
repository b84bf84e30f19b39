/*
 * Checks DialogUtil's queue under Robolectric. While a priority-2 dialog shows, priority-6
 * requests and a second request of an already queued type are refused. When the senior dialog
 * closes, the bean that may wait is shown, and the bean that may not wait is dropped.
 */
package com.uc108.mobile.dialogmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.uc108.mobile.dialogmanager.bean.DialogBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    /**
     * Each bean builds a plain Dialog on its own activity, so only DialogUtil's queueing is under
     * test.
     */
    private static DialogBean bean(DialogBean.DialogType type, int priority, Activity activity, boolean canWait) {
        return new DialogBean(type, priority, activity, canWait) {
            @Override
            public Dialog createDialog() {
                return new Dialog(getActivity());
            }
        };
    }

    @Test
    public void lowerPriorityDialogWaitsUntilTheHigherOneCloses() {
        // Clears any dialog state a previous test left in DialogUtil.
        DialogUtil.stopShow();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Here priority 2 outranks 6: the senior dialog is accepted, and the two 6s are refused
        // while it shows.
        DialogBean senior = bean(DialogBean.DialogType.ACCOUNT_UPDATE, 2, activity, true);
        DialogBean waiting = bean(DialogBean.DialogType.LOCATION_FAIL, 6, activity, true);
        DialogBean dropped = bean(DialogBean.DialogType.MODIFY_NICKNAME, 6, activity, false);

        assertTrue(DialogUtil.needShowDialog(senior));
        senior.showDialog();
        assertFalse(DialogUtil.needShowDialog(waiting));
        assertFalse(DialogUtil.needShowDialog(dropped));
        assertFalse("one of a type at a time", DialogUtil.needShowDialog(bean(DialogBean.DialogType.LOCATION_FAIL, 6, activity, true)));
        assertTrue(DialogUtil.isSeniorDialogShowing());
        assertTrue(waiting.getDialog() == null);

        senior.getDialog().dismiss();
        // Idling runs the posted show of the waiting bean after the dismiss.
        ShadowLooper.idleMainLooper();
        assertSame(waiting, DialogUtil.getShowingDialogBean());
        assertTrue(waiting.getDialog().isShowing());
        assertFalse(DialogUtil.isSeniorDialogShowing());

        waiting.getDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // Nothing shows once the waiting dialog closes, so the bean that could not wait was never
        // queued.
        assertTrue("a dialog that cannot wait is dropped", DialogUtil.getShowingDialogBean() == null);
        assertTrue(dropped.getDialog() == null);
    }
}
