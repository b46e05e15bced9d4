/*
 * Gson model of app-wide switches from the server: private flags and a service contact string,
 * read through accessors, plus five public live-chat fields with no accessors that callers read
 * directly. Fields missing from the JSON keep Java defaults, so a boolean becomes false, an int
 * becomes 0 and the string becomes null.
 */
package com.syratro.android.entity.launch;

public class SettingBean {

    /**
     * show_male_online_status : true
     * show_female_online_status : true
     * enable_female_verify : true
     * enabled_vip_threshold : true
     * ddos_defense : true
     * enabled_chat_charge : true
     * service_weixin : df
     */

    private boolean show_female_online_status;//是否前台定时显示在线女性
    private boolean show_male_online_status;//是否前台定时显示在线男性
    private boolean enable_female_verify;//是否开启女性认证
    private boolean enabled_vip_threshold;//是否开启VIP阈值
    /**
     * This flag is separate from LaunchConfigInfo's enabledDDosDefense and from HeartbeatBean's
     * enabled, and nothing in this class links them.
     */
    private boolean ddos_defense;//DDoS防御
    private boolean enabled_chat_charge;//是否开始对男性收费
    /**
     * Unlike the booleans, this can be null when the key is absent.
     */
    private String service_weixin;//客服微信
    /**
     * live_chat_auto_join_seconds : 300
     * enabled_auto_call : false
     * enabled_auto_private_message : true
     * live_chat_join_timeout_seconds : 1
     * live_chat_auto_refresh_seconds : 180
     */
    //直播间的相关设置:自动入场时间（秒）
    public int live_chat_auto_join_seconds;
    //是否开启主動呼叫
    public boolean enabled_auto_call;
    //是否自动发送私信
    public boolean enabled_auto_private_message;
    //直播间的相关设置:进入的超时时间（秒）
    public int live_chat_join_timeout_seconds;
    //直播间的相关设置:直播间内用户列表刷新间隔（秒）
    public int live_chat_auto_refresh_seconds;

    /**
     * Gson fills fields directly by reflection, so these accessors are not used in parsing;
     * renaming a field changes the JSON key it binds to.
     */
    public boolean isShow_female_online_status() {
        return show_female_online_status;
    }

    public void setShow_female_online_status(boolean show_female_online_status) {
        this.show_female_online_status = show_female_online_status;
    }

    public boolean isShow_male_online_status() {
        return show_male_online_status;
    }

    public void setShow_male_online_status(boolean show_male_online_status) {
        this.show_male_online_status = show_male_online_status;
    }

    public boolean isEnable_female_verify() {
        return enable_female_verify;
    }

    public void setEnable_female_verify(boolean enable_female_verify) {
        this.enable_female_verify = enable_female_verify;
    }

    public boolean isEnabled_vip_threshold() {
        return enabled_vip_threshold;
    }

    public void setEnabled_vip_threshold(boolean enabled_vip_threshold) {
        this.enabled_vip_threshold = enabled_vip_threshold;
    }

    public boolean isDdos_defense() {
        return ddos_defense;
    }

    public void setDdos_defense(boolean ddos_defense) {
        this.ddos_defense = ddos_defense;
    }

    public boolean isEnabled_chat_charge() {
        return enabled_chat_charge;
    }

    public void setEnabled_chat_charge(boolean enabled_chat_charge) {
        this.enabled_chat_charge = enabled_chat_charge;
    }

    public String getService_weixin() {
        return service_weixin;
    }

    public void setService_weixin(String service_weixin) {
        this.service_weixin = service_weixin;
    }
}
