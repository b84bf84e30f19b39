/*
 * Receives a login result as a code, a message and string parameters.
 */
package com.ct108.plugin.callback;

import java.util.Hashtable;

public interface LoginCallback {
    void OnActionResult(int result, String msg, Hashtable<String, String> params);
}
