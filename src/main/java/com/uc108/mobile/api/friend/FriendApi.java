package com.uc108.mobile.api.friend;

/** The friend service: its login and the messages it passes on to the hall. */
public interface FriendApi {
    /**
     * Told when the friend service passes on a payment-success message.
     */
    interface PaySuccessMsgListener {
        void onRecieveMsg();
    }

    interface HappyCoinSuccessMsgListener {
        void onRecieveMsg();
    }

    /**
     * Each add has a matching remove for the same listener type.
     */
    void addPaySuccessMsgListener(PaySuccessMsgListener listener);

    void removePaySuccessMsgListener(PaySuccessMsgListener listener);

    void addHappyCoinSuccessMsgListener(HappyCoinSuccessMsgListener listener);

    void removeHappyCoinSuccessMsgListener(HappyCoinSuccessMsgListener listener);

    void checkGuestKey();

    void friendLogin();
}
