package com.uc108.mobile.api.apimanager;

import com.uc108.mobile.api.game.GameApi;

class GameApiImpl implements GameApi {
    /** Set by GameUtils when it starts a game. */
    public static final String KEY_GAME_RUNNING = "game_is_running";

    @Override
    public void resetIsRunning() {
        // apply changes the stored value at once and writes it to disk in the background.
        ApiManager.prefs().edit().putBoolean(KEY_GAME_RUNNING, false).apply();
    }
}
