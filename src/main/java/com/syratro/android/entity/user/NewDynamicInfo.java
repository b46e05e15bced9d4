/*
 * Holds one int count, new_feeds, which stays zero until its setter is called.
 */
package com.syratro.android.entity.user;

public class NewDynamicInfo {

    /**
     * new_feeds : 0
     */

    private int new_feeds;

    public int getNew_feeds() {
        return new_feeds;
    }

    public void setNew_feeds(int new_feeds) {
        this.new_feeds = new_feeds;
    }
}
