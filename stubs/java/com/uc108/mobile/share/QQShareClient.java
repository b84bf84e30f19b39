/*
 * Stand-in for the QQ share SDK. Without the QQ app no share is ever in flight, so the result of
 * a share screen is only logged.
 */
package com.uc108.mobile.share;

import android.content.Intent;
import android.util.Log;

public class QQShareClient {
    private static final QQShareClient instance = new QQShareClient();

    public static QQShareClient getInstance() {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("QQShareClient", "result " + requestCode + "/" + resultCode + ", no share in flight");
    }
}
