package com.uc108.mobile.api.profile.bean;

/** A kind of goods the user holds: 1 flowers, 2 tongbao, 3 exchange tickets, 4 happy coins. */
public class UserGoods {
    private final int goodsType;
    private final long number;
    private final long donateNumber;

    /**
     * All fields are final, so an instance never changes after it is built.
     */
    public UserGoods(int goodsType, long number, long donateNumber) {
        this.goodsType = goodsType;
        this.number = number;
        this.donateNumber = donateNumber;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public long getNumber() {
        return number;
    }

    /** How many of them may be given to others. */
    public long getDonateNumber() {
        return donateNumber;
    }
}
