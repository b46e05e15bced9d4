/*
 * Holds a single in_blacklist flag, false until set, behind a plain getter and setter.
 */
package com.syratro.android.entity.user;

public class BlackExistsInfo {

    private boolean in_blacklist;

    public boolean isIn_blacklist() {
        return in_blacklist;
    }

    public void setIn_blacklist(boolean in_blacklist) {
        this.in_blacklist = in_blacklist;
    }
}
