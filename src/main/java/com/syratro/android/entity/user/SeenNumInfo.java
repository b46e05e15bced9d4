/*
 * Holds one int count, new_visitors, which stays zero until its setter is called.
 */
package com.syratro.android.entity.user;

public class SeenNumInfo {

    /**
     * new_visitors : 0
     */

    private int new_visitors;

    public int getNew_visitors() {
        return new_visitors;
    }

    public void setNew_visitors(int new_visitors) {
        this.new_visitors = new_visitors;
    }
}
