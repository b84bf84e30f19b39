/*
 * Connects the hall's friend API to the friend messaging client. checkGuestKey and friendLogin
 * pass the current user's id to the client, and friendLogin also hands this object to the client
 * as its message listener. onMessage reads each message's type and calls the listener list for
 * that type. Both lists are copy-on-write, so listeners may be added or removed while a message is
 * being handed out.
 */
package com.uc108.mobile.gamecenter.friendmodule;

import com.uc108.mobile.ctdatacenter.data.UserDataCenter;
import com.uc108.mobile.api.friend.FriendApi;
import com.uc108.mobile.gamecenter.friendmodule.constants.MsgConstants;
import com.uc108.mobile.gamecenter.friendmodule.im.FriendImClient;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The friend service for the hall: logs the user in to friend messaging and passes each message
 * that arrives to the listeners of its type.
 */
public class FriendApiImpl implements FriendApi, FriendImClient.MessageListener {
    private final List<PaySuccessMsgListener> paySuccessMsgListeners = new CopyOnWriteArrayList<>();
    private final List<HappyCoinSuccessMsgListener> happyCoinSuccessMsgListeners = new CopyOnWriteArrayList<>();

    private static String userId() {
        // The id is read at each call, so a login after an account switch uses the new user.
        return String.valueOf(UserDataCenter.getInstance().getUserID());
    }

    @Override
    public void addPaySuccessMsgListener(PaySuccessMsgListener listener) {
        // There is no duplicate check here or for the happy coin list: a listener added twice is
        // called twice per message.
        paySuccessMsgListeners.add(listener);
    }

    @Override
    public void removePaySuccessMsgListener(PaySuccessMsgListener listener) {
        paySuccessMsgListeners.remove(listener);
    }

    @Override
    public void addHappyCoinSuccessMsgListener(HappyCoinSuccessMsgListener listener) {
        happyCoinSuccessMsgListeners.add(listener);
    }

    @Override
    public void removeHappyCoinSuccessMsgListener(HappyCoinSuccessMsgListener listener) {
        happyCoinSuccessMsgListeners.remove(listener);
    }

    @Override
    public void checkGuestKey() {
        FriendImClient.getInstance().checkGuestKey(userId());
    }

    @Override
    public void friendLogin() {
        FriendImClient.getInstance().login(userId(), this);
    }

    @Override
    public void onMessage(JSONObject message) {
        // optInt gives 0 when the type field is absent or not a number; such messages, and every
        // type other than the two below, reach no listener.
        switch (message.optInt(MsgConstants.TYPE_ID)) {
            case MsgConstants.MESSAGE_TYPE_PAY_SUCCESSED:
                for (PaySuccessMsgListener listener : paySuccessMsgListeners) {
                    listener.onRecieveMsg();
                }
                break;
            case MsgConstants.MESSAGE_TYPE_HAPPYCOIN_CHONGZHI_SUCCESSED:
                for (HappyCoinSuccessMsgListener listener : happyCoinSuccessMsgListeners) {
                    listener.onRecieveMsg();
                }
                break;
            default:
                break;
        }
    }
}
