// Stand-in for the channel SDK's statistics event names.
package com.bridetra.platform.single.util;

public class StatisticsEvents {
    public static final String VERIFY_CODE_SUBMIT_CLICK = "verify_code_submit_click";
}
