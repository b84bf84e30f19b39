/*
 * Stand-in for the hot-patch service the hall asks for code patches. There is no patch server
 * here, so a request finds no patch and the app runs as installed.
 */
package com.uc108.mobile.hotpatch;

import android.content.Context;
import android.util.Log;

public class HotPatchClient {
    private static final HotPatchClient instance = new HotPatchClient();

    public static HotPatchClient getInstance() {
        return instance;
    }

    /** True when a patch was loaded. */
    public boolean requestPatch(Context context) {
        Log.i("HotPatchClient", "no patch service, " + context.getPackageName() + " runs unpatched");
        return false;
    }
}
