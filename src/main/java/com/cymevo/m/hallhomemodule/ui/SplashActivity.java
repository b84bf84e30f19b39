package com.cymevo.m.hallhomemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The app's launcher: keeps what a link that opened the app asks for (a game to open, see
 * {@link HallHomeActivity#doOpenAppFunction()}) and opens the hall.
 */
public class SplashActivity extends Activity {
    /** What the link that opened the app asks for; the hall clears it once it is done. */
    public static OpenAppFunction openAppFunction;

    /** A link such as tcyapp://openapp?uritype=2&gamecode=abbr&extstring=...: 1 and 2 open a game. */
    public static class OpenAppFunction {
        public int uritype;
        public String gameCode;
        public String extString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // Only a link with a gamecode is kept. Otherwise openAppFunction is left as it was.
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter("gamecode") != null) {
            OpenAppFunction function = new OpenAppFunction();
            try {
                // Integer.parseInt throws NumberFormatException on null too, so a missing or
                // non-numeric uritype becomes 0.
                function.uritype = Integer.parseInt(uri.getQueryParameter("uritype"));
            } catch (NumberFormatException e) {
                function.uritype = 0;
            }
            function.gameCode = uri.getQueryParameter("gamecode");
            function.extString = uri.getQueryParameter("extstring");
            // Published only once it is filled in, so the hall never reads a half-set function.
            openAppFunction = function;
        }
        startActivity(new Intent(this, HallHomeActivity.class));
        finish();
    }
}
