package com.uc108.mobile.api.hallhome.bean;

/** NORMAL: the hall is an app of its own; AGGREGATION: it runs inside a game aggregation. */
public enum AggregationType {
    NORMAL, AGGREGATION
}
