package com.cymevo.m.hallhomemodule.logic;

import com.cymevo.m.hallhomemodule.ui.widget.GameAggregationBottomBar;

/** Holds the hall's bottom bar while the hall shows it, so that the red points reach it. */
public class BottomBarLogic {
    private static final BottomBarLogic instance = new BottomBarLogic();
    private GameAggregationBottomBar bottomBar;

    public static BottomBarLogic getInstance() {
        return instance;
    }

    public void setBottomBar(GameAggregationBottomBar bottomBar) {
        this.bottomBar = bottomBar;
        // Draws at once, so a newly set bar shows the current red points.
        bottomBar.showPortrait();
    }

    public void removeBottomBar() {
        // After this, updateRedPoint does nothing until a bar is set again.
        bottomBar = null;
    }

    /** Shows the bar's red point as the red points now stand. */
    public void updateRedPoint() {
        if (bottomBar != null) {
            bottomBar.showPortrait();
        }
    }
}
