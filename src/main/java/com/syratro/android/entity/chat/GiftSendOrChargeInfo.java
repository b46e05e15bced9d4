/*
 * Mutable holder for one gift send: which gift, how many, the total amount and a success flag.
 * Every field starts at zero, null or false, and changes only through its setter. Nothing here
 * computes amount from num and the gift's price.
 */
package com.syratro.android.entity.chat;

/**
 * What a gift send asked for (gift, count, total amount) and whether it succeeded.
 */
public class GiftSendOrChargeInfo {

    private int amount;
    private int num;
    private GiftInfo giftInfo;
    private boolean state;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
