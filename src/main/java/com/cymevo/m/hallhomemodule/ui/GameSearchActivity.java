/*
 * Reveals the search box that the base layout hides and reruns the search after every edit. Each
 * search lists the cached games of the two combined modes whose name contains the trimmed text.
 * The first search, with empty text, lists them all.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

import java.util.ArrayList;
import java.util.List;

/** Finds the games of the cached game list whose name holds the text typed. */
public class GameSearchActivity extends ScreenListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle(R.string.screens_search_game);
        EditText searchEt = (EditText) findViewById(R.id.et_screen_search);
        searchEt.setVisibility(View.VISIBLE);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so leading or trailing spaces do not prevent a match.
                search(s.toString().trim());
            }
        });
        // Every string contains "", so the screen opens with all the cached games listed.
        search("");
    }

    private void search(String name) {
        List<String> found = new ArrayList<>();
        // Both mode flags are OR-ed into one mask and passed in a single call.
        for (AppBean game : GameCacheManager.getInstance().getAppBeans(GameMode.MODE_CLASSIC | GameMode.MODE_OPEN_ROOM)) {
            // contains is case-sensitive; text that differs only in letter case finds nothing.
            if (game.appName.contains(name)) {
                found.add(game.appName);
            }
        }
        showLines(found);
    }
}
