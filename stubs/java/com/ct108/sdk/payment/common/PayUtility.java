/*
 * Stand-in for the billing service's helpers: a fresh random nonce per request.
 */
package com.ct108.sdk.payment.common;

import java.util.UUID;

public class PayUtility {

    public static String getNonceStr() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
