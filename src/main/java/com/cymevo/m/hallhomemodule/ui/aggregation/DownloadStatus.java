package com.cymevo.m.hallhomemodule.ui.aggregation;

/**
 * What a download or install event did to a game: it is still running (progress, pause) or its
 * state changed (new, done, failed, installed, removed).
 */
public enum DownloadStatus {
    UPDATING, CHANGED
}
