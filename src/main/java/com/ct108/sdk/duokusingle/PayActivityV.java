/*
 * Launched when the top context is in portrait; it only calls PayActivity's onCreate.
 */
package com.ct108.sdk.duokusingle;

import android.os.Bundle;

public class PayActivityV extends PayActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
