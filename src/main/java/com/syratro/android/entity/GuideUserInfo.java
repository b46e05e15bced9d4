/*
 * Gson model for a guide response: a continue flag, a times counter, next_time, and two AnchorInfo
 * lists named users and beauty.
 */
package com.syratro.android.entity;

import com.google.gson.annotations.SerializedName;
import com.syratro.android.entity.home.AnchorInfo;

import java.util.List;

/**
 * continue is a Java keyword, so the annotation binds the JSON key "continue" to isContinue; other
 * fields bind by their own names.
 */
public class GuideUserInfo {

    /**
     * users : []
     * continue : true
     * times : 0
     * next_time : 1574326899
     */

    @SerializedName("continue")
    private boolean isContinue;
    private int times;
    private long next_time;
    /**
     * Gson leaves a list null when its key is missing from the JSON, so callers must null-check
     * users and beauty.
     */
    private List<AnchorInfo> users;
    private List<AnchorInfo> beauty;

    public List<AnchorInfo> getBeauty() {
        return beauty;
    }

    public void setBeauty(List<AnchorInfo> beauty) {
        this.beauty = beauty;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getNext_time() {
        return next_time;
    }

    public void setNext_time(long next_time) {
        this.next_time = next_time;
    }

    public List<AnchorInfo> getUsers() {
        return users;
    }

    public void setUsers(List<AnchorInfo> users) {
        this.users = users;
    }
}
