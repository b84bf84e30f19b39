package com.uc108.mobile.ctdatacenter.constant;

/** How a new user came to be registered. */
public enum RegisterType {
    /**
     * Sent with USER_REGISTERED under the "registertype" key.
     */
    CHANNEL
}
