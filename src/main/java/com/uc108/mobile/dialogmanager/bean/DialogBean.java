package com.uc108.mobile.dialogmanager.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.uc108.mobile.dialogmanager.DialogUtil;

/**
 * A dialog the hall wants to show, queued by {@link DialogUtil}: a smaller priority number is the
 * more important dialog. One that can wait is shown once the dialogs before it have closed.
 */
public abstract class DialogBean {

    public enum DialogType {
        TOURIST_WELCOME, ACCOUNT_UPDATE, LOCATION_FAIL, CITY_INTERVENE, MODIFY_NICKNAME
    }

    private final DialogType type;
    private final int priority;
    private final Activity activity;
    private final boolean canWait;
    /**
     * Null until showDialog runs, and still null after it when nothing could be shown.
     */
    private Dialog dialog;

    public DialogBean(DialogType type, int priority, Activity activity, boolean canWait) {
        this.type = type;
        this.priority = priority;
        this.activity = activity;
        this.canWait = canWait;
    }

    public abstract Dialog createDialog();

    /** Creates and shows the dialog; when it closes the next waiting dialog is shown. */
    public void showDialog() {
        // A finishing activity cannot show a dialog, so none is created.
        dialog = activity.isFinishing() ? null : createDialog();
        if (dialog == null) {
            // Frees the slot at once so the next waiting dialog is shown; DialogUtil may come back
            // here for each finishing one.
            DialogUtil.onDialogClosed(this);
            return;
        }
        // Set before show, so every close, by button, back key or dismiss, hands over to the next
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DialogUtil.onDialogClosed(DialogBean.this);
            }
        });
        dialog.show();
    }

    public DialogType getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean canWait() {
        return canWait;
    }

    public Dialog getDialog() {
        return dialog;
    }
}
