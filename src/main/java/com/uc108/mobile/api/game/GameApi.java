package com.uc108.mobile.api.game;

/**
 * Game-module state that the hall can reset.
 */
public interface GameApi {
    /** Clears the flag that a game engine is running. */
    void resetIsRunning();
}
