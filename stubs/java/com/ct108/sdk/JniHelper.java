/*
 * Stand-in for the native login signer: the sign is the MD5 (hex) of code, app id and group, which
 * the stand-in server checks.
 */
package com.ct108.sdk;

import java.math.BigInteger;
import java.security.MessageDigest;

public class JniHelper {

    public static String GetLoginSign(String code, String appid, int dg) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((code + appid + dg).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }
}
