/*
 * Shows the messages FriendImClient holds when the screen is created, one line per message; the
 * list is not updated while the screen stays open.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.gamecenter.friendmodule.im.FriendImClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The messages friend messaging has brought in for the user. */
public class FriendMessageActivity extends ScreenListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.screens_friend_messages);
        List<String> lines = new ArrayList<>();
        for (JSONObject message : FriendImClient.getInstance().getMessages()) {
            // A message without a "Content" field shows as a blank line.
            lines.add(message.optString("Content"));
        }
        showLines(lines);
    }
}
