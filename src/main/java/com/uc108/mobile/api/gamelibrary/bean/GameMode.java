package com.uc108.mobile.api.gamelibrary.bean;

/** The ways a game can be played; a game's modes are a bit set of these. */
public class GameMode {
    /**
     * Each mode is its own bit, so modes combine with |. A further mode needs the next power of
     * two, 4.
     */
    public static final int MODE_CLASSIC = 1;
    public static final int MODE_OPEN_ROOM = 2;
}
