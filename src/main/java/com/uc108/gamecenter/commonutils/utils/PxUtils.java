/*
 * Converts dp to whole pixels with rounding: 3dp at density 1.5 gives 5.
 */
package com.uc108.gamecenter.commonutils.utils;

public class PxUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Utils.displayMetrics().density + 0.5f);
    }
}
