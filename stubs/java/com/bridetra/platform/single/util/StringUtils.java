// Stand-in for the channel SDK's string helper.
package com.bridetra.platform.single.util;

public class StringUtils {
    public static boolean haveContent(String text) {
        return text != null && text.trim().length() > 0;
    }
}
