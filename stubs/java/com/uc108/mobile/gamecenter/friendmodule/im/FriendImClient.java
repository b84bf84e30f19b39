/*
 * Stand-in for the friend messaging (IM) service. A login fetches the user's messages newer than
 * the last one seen for that user from the stand-in server (stubs/data/hall_messages.json), keeps them for the
 * message screen and hands each to the listener. Guest keys are made here, one per user.
 */
package com.uc108.mobile.gamecenter.friendmodule.im;

import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.mobile.api.apimanager.HallServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FriendImClient {
    public interface MessageListener {
        void onMessage(JSONObject message);
    }

    private static final FriendImClient instance = new FriendImClient();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, String> guestKeys = new HashMap<>();
    private final Map<String, Integer> lastMsgIds = new HashMap<>();

    public static FriendImClient getInstance() {
        return instance;
    }

    public void login(final String userId, final MessageListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("after", String.valueOf(lastMsgId(userId)));
        HallServer.get("/friend/messages", params, null, new HallServer.Answer() {
            @Override
            public void onSuccess(JSONObject data, BaseResponse response) {
                JSONArray array = data.optJSONArray("messages");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject message = array.optJSONObject(i);
                    if (message.optInt("MsgId") <= lastMsgId(userId)) {
                        continue;
                    }
                    lastMsgIds.put(userId, message.optInt("MsgId"));
                    messages.add(message);
                    listener.onMessage(message);
                }
            }
        });
    }

    private int lastMsgId(String userId) {
        Integer id = lastMsgIds.get(userId);
        return id == null ? 0 : id;
    }

    public synchronized String checkGuestKey(String userId) {
        String key = guestKeys.get(userId);
        if (key == null) {
            key = UUID.randomUUID().toString();
            guestKeys.put(userId, key);
        }
        return key;
    }

    public List<JSONObject> getMessages() {
        return new ArrayList<>(messages);
    }
}
