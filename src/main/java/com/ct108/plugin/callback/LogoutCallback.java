/*
 * Receives the result of a logout or exit; AppProtocol forwards exit results as code 5.
 */
package com.ct108.plugin.callback;

import java.util.Hashtable;

public interface LogoutCallback {
    void OnActionResult(int result, String msg, Hashtable<String, String> params);
}
