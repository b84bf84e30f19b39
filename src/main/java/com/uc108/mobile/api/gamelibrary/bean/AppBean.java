package com.uc108.mobile.api.gamelibrary.bean;

import java.io.Serializable;

/** A game (or app) of the game list. */
public class AppBean implements Serializable {
    public String appId;
    public String appName;
    public String gameAbbreviation;
    public String gamePackageName;
    public int appType;
    public String appIcon;
    public String downloadUrl;
    public int gameVersionCode;
    /** The modes the game supports, as GameMode bits. */
    public int gameModes;
    public String updateTime;

    public boolean supportGameMode(int mode) {
        // True if any bit of mode is set. gameModes 3 supports both MODE_CLASSIC (1) and
        // MODE_OPEN_ROOM (2). Mode 0 always gives false.
        return (gameModes & mode) != 0;
    }
}
