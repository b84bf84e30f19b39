package com.uc108.mobile.mgde.bd1;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Nested class name matches the string's last segment, "bd1".
     */
    public static final class permission {
        /**
         * This must match the permission name the manifest declares.
         */
        public static final String bd1="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.uc108.mobile.mgde.bd1";
    }
}
