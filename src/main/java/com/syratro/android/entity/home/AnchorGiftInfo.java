package com.syratro.android.entity.home;

/**
 * A gift a user has received, with how many of it.
 */
public class AnchorGiftInfo {

    private GiftBean gift;
    private int qty;

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public static class GiftBean {
        public String name;
        public String icon;
    }
}
