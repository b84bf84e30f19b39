/*
 * Turns a system package broadcast into a local install or uninstall event that carries the
 * package name. A broadcast with no data URI is skipped, and so is the removal half of an app
 * update (EXTRA_REPLACING set), so an update is reported only as an install.
 */
package com.uc108.mobile.gamelibrary.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uc108.mobile.broadcast.BroadcastManager;

/** Turns the system's package added / removed broadcasts into the game library's install events. */
public class PackageBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                && Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            return;
        }
        // Any action other than removal becomes an install. The data URI has the form
        // "package:<name>", so its scheme-specific part is the package name.
        String action = Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                ? GameBroadCastManager.ACTION_APK_UNINSTALL : GameBroadCastManager.ACTION_APK_INSTALL;
        BroadcastManager.getInstance().sendLocalBroadcast(new Intent(action)
                .putExtra(GameBroadCastManager.EXTRA_PACKAGE_NAME, intent.getData().getSchemeSpecificPart()));
    }
}
