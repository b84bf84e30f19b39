package com.cymevo.m.hallhomemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ct108.sdk.channelutils.CommonUtils;

/**
 * Opened by a share link (tcyapp://share?minversion=7.0.0): the hall shows the shared H5 page
 * after login, or, when the link needs a newer app than this one, the update prompt.
 */
public class ShareJumpActivity extends Activity {
    /**
     * Static flags set here before the hall starts and read by the hall.
     */
    public static boolean needShowDialogNotSupported;
    public static boolean needShowH5AfterLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Only a hierarchical URI is read, because getQueryParameter throws on an opaque one such
        // as mailto:.
        if (uri != null && uri.isHierarchical()) {
            // A missing minversion, or an app version that cannot be read, is never newer, so the
            // H5 page is shown.
            if (isNewer(uri.getQueryParameter("minversion"), appVersion())) {
                needShowDialogNotSupported = true;
            } else {
                needShowH5AfterLogin = true;
            }
        }
        // The hall opens even when the link had no data.
        startActivity(new Intent(this, HallHomeActivity.class));
        finish();
    }

    private String appVersion() {
        try {
            return CommonUtils.getMetaInfoDataString("tcyapp_versionName");
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether version a is above version b, comparing the dotted numbers one by one. */
    static boolean isNewer(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        // Missing parts count as 0, so "7.0" equals "7.0.0", and "7.1" is above "7.0.9" (1 > 0). A
        // part that is not a number also counts as 0.
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aNumber = i < aParts.length ? parse(aParts[i]) : 0;
            int bNumber = i < bParts.length ? parse(bParts[i]) : 0;
            if (aNumber != bNumber) {
                return aNumber > bNumber;
            }
        }
        // Equal versions are not newer.
        return false;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
