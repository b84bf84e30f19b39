/*
 * Builds the nickname prompt and records, per user ID, that it was offered. The last built dialog
 * is kept in a static field so dismissDialog can close it.
 */
package com.cymevo.m.hallhomemodule.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.sp.HomeConfigManager;
import com.uc108.mobile.basecontent.dialog.HallAlertDialog;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

/**
 * The dialog that asks a new user to set a nickname; it is offered once per user.
 */
public class NicknameDialogUtil {
    private static Dialog dialog;

    /**
     * The settings key is prefixed with the user ID, so each account on the device is offered the
     * prompt separately.
     */
    public static String shownKey() {
        return UserDataCenter.getInstance().getUserID() + "key_modify_nickname_shown";
    }

    public static Dialog showModifyUserNamePopupwindow(Context context) {
        // Marked as shown when the dialog is built, before the user sees or answers it; the caller
        // must still show the returned dialog.
        HomeConfigManager.getInstance().setBooleanValue(shownKey(), true);
        dialog = new HallAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.home_nickname_title))
                .setDescription(context.getString(R.string.home_nickname_tips))
                .setNegativeButton(context.getString(R.string.home_later), null)
                .setPositiveButton(context.getString(R.string.home_nickname_go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Ct108UserSdk.ShowModifyNameDialog();
                    }
                }).create();
        return dialog;
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the static field drops its hold on the
        // dialog and its context.
        dialog = null;
    }
}
