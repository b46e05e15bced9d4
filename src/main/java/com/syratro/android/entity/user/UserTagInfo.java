/*
 * Groups three lists of BeautyBean entries under beauty, job and constellation. Setters store the
 * given list reference without copying it, and each getter returns null until its list is set.
 */
package com.syratro.android.entity.user;

import java.util.List;

public class UserTagInfo {

    private List<BeautyBean> beauty;
    private List<BeautyBean> job;
    private List<BeautyBean> constellation;

    public List<BeautyBean> getBeauty() {
        return beauty;
    }

    public void setBeauty(List<BeautyBean> beauty) {
        this.beauty = beauty;
    }

    public List<BeautyBean> getJob() {
        return job;
    }

    public void setJob(List<BeautyBean> job) {
        this.job = job;
    }

    public List<BeautyBean> getConstellation() {
        return constellation;
    }

    public void setConstellation(List<BeautyBean> constellation) {
        this.constellation = constellation;
    }

}
