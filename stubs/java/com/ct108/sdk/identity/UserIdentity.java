/*
 * Stand-in for the account SDK's sign-in state (part of the identity service stand-in).
 */
package com.ct108.sdk.identity;

public class UserIdentity {
    volatile boolean logined;
    volatile boolean mobilePhoneBound;

    public boolean isLogined() {
        return logined;
    }

    public boolean isMobilePhoneBound() {
        return mobilePhoneBound;
    }
}
