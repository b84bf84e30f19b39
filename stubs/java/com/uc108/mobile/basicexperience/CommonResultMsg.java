/*
 * Stand-in for an experience event's extra result (part of the event reporting stand-in).
 */
package com.uc108.mobile.basicexperience;

public class CommonResultMsg {
    public int extraCode;
    public String extraMsg;
}
