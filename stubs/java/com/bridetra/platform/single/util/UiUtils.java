// Stand-in for the channel SDK's UI helpers: toasts and the pay-result notice.
package com.bridetra.platform.single.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class UiUtils {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Tells the player how the payment ended: the message, or the error code when it has none. */
    public static void notifyPayResult(Context context, int payType, int amount, int code, String message) {
        Log.i("UiUtils", "pay result type=" + payType + " amount=" + amount + " code=" + code + " " + message);
        showToast(context, StringUtils.haveContent(message) ? message : "支付失败，错误码 " + code);
    }
}
