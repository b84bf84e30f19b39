package com.uc108.mobile.api.hallhome.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One card of a home page row: a game, a picture or a link. */
public class HomePageCardItem implements Serializable {
    public int type;
    public String title;
    public String picUrl;
    public String content;
    public String gameAbbreviation;

    /** An advertisement group of the home page; its entries each hold their advertisements. */
    public static class HomePageAdvertisement implements Serializable {
        /**
         * Both lists start empty, never null, so callers can loop without checks. A group holds
         * entries, and each entry holds its advertisements.
         */
        public List<HomePageItemAdvertisement> advertList = new ArrayList<>();
    }

    public static class HomePageItemAdvertisement implements Serializable {
        public List<Advertisement> advertList = new ArrayList<>();
    }
}
