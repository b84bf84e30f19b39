/*
 * Stand-in for the account SDK's sign-in listener (part of the identity service stand-in).
 */
package com.ct108.sdk.identity.listener;

import java.util.HashMap;

public interface OnLoginCompletedListener {
    /** result 0: signed in, data holds "userid" and "name". */
    void onLoginCompleted(int result, String msg, HashMap<String, Object> data);
}
