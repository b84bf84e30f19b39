/*
 * Stand-in for the experience events' names (part of the event reporting stand-in).
 */
package com.uc108.mobile.basicexperience;

public class EventType {
    public static final String DO_CHHANEL_LOGIN = "do_channel_login";
    public static final String DO_OAUTH_LOGIN = "do_oauth_login";
    public static final String DO_TCY_LOGIN = "do_tcy_login";
    public static final String PAY_THIRD_RESULT = "pay_third_result";
}
