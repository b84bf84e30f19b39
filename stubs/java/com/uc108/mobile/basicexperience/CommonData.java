/*
 * Stand-in for an experience event's data (part of the event reporting stand-in).
 */
package com.uc108.mobile.basicexperience;

public class CommonData {
    public int resultCode;
    public String resultMsg;
    public String requestUrl;
    public CommonResultMsg commonResultMsg;
}
