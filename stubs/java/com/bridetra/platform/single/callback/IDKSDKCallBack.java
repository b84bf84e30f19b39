// Stand-in for the channel SDK's callback: every SDK answer is a JSON string.
package com.bridetra.platform.single.callback;

public interface IDKSDKCallBack {
    void onResponse(String response);
}
