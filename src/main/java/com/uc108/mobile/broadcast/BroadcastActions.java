/*
 * Holds action strings, each equal to its constant's name, so senders and receivers match by
 * sharing these constants.
 */
package com.uc108.mobile.broadcast;

/** Broadcast actions the hall sends and hears. */
public class BroadcastActions {
    public static final String TAG_CANCEL_MODIFYNICKNAME_DIALOG = "TAG_CANCEL_MODIFYNICKNAME_DIALOG";
    public static final String TAG_ENTERROOM_BYSHARE_TOHALLHOME = "TAG_ENTERROOM_BYSHARE_TOHALLHOME";
    public static final String TAG_LOCATION_MODIFY = "TAG_LOCATION_MODIFY";
    public static final String TAG_SETGAME_QUIT = "TAG_SETGAME_QUIT";
}
