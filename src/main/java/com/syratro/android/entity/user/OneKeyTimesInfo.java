/*
 * Holds a times count, a can_buy flag and an amount, reached only through plain getters and
 * setters; unset fields stay 0 or false.
 */
package com.syratro.android.entity.user;

public class OneKeyTimesInfo {

    /**
     * times : 0
     * can_buy : false
     * amount : 150
     */

    private int times;
    private boolean can_buy;
    private int amount;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isCan_buy() {
        return can_buy;
    }

    public void setCan_buy(boolean can_buy) {
        this.can_buy = can_buy;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
