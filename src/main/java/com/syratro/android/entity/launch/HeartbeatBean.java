package com.syratro.android.entity.launch;

import org.litepal.crud.LitePalSupport;

/**
 * Extending LitePalSupport makes this a LitePal table row, so the enabled flag and normal_delay
 * can be saved and queried through LitePal.
 */
public class HeartbeatBean extends LitePalSupport {
    /**
     * enabled : false
     * normal_delay : 180
     */

    private boolean enabled;//未登录用户是否在APP使用DDoS防御
    private int normal_delay;//启动DDoS防御的间隔

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getNormal_delay() {
        return normal_delay;
    }

    public void setNormal_delay(int normal_delay) {
        this.normal_delay = normal_delay;
    }
}
