/*
 * Stand-in for the push service's jump helper: opens what a push message points at, its "url" in
 * the hall's web screen, or else the app itself.
 */
package com.uc108.mobile.push;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cymevo.m.hallhomemodule.ui.WebActivity;

import java.util.Map;

public class PushJumpHelper {
    public static void jump(Context context, Map<String, String> info, boolean fromNotification) {
        if (info == null) {
            return;
        }
        String url = info.get("url");
        Intent intent = TextUtils.isEmpty(url) ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(context, WebActivity.class).setData(Uri.parse(url));
        if (intent == null) {
            return;
        }
        if (fromNotification || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
