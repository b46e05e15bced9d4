/*
 * Gson model of another user's profile. Some fields are private and exposed through getters.
 * Others are public and read or written in place, such as is_followed. GenderInfo and
 * UserGalleryInfo come from other files, and they must stay Serializable as well, or writing the
 * profile into arguments fails.
 */
package com.syratro.android.entity.home;

import com.syratro.android.entity.GenderInfo;
import com.syratro.android.entity.user.UserGalleryInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Another user's full profile (user/profile/home). Serializable so it can travel in a fragment's
 * arguments, so every nested type is Serializable too.
 */
public class OtherAnchorInfo implements Serializable {

    /**
     * id, im_id, gender, is_buy_contact and tags have getters only, so they keep their parsed
     * values. weixin and qq also have setters and can change after parsing.
     */
    private int id;
    private String im_id;
    public String nick_name;
    public String avatar;
    public int age;
    private GenderInfo gender;
    /**
     * Written directly by follow and unfollow; read through isIs_followed().
     */
    public boolean is_followed;
    private boolean is_buy_contact;
    public boolean is_anchor;
    private List<String> tags;
    private String weixin;
    private String qq;
    public SettingsBean settings;
    public ShareBean share;
    public BalanceBean balance;
    public LevelBean level;
    public StatsBean stats;
    /**
     * Stays null when the key is absent, since Gson only sets fields it finds; callers need to
     * check before iterating.
     */
    public List<UserGalleryInfo> galleries;

    public int getId() {
        return id;
    }

    public String getIm_id() {
        return im_id;
    }

    public GenderInfo getGender() {
        return gender;
    }

    public boolean isIs_followed() {
        return is_followed;
    }

    public boolean isIs_buy_contact() {
        return is_buy_contact;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    /**
     * Prices in coins per minute (calls) or once (contact). free_called false means free calls
     * are still available.
     */
    public static class SettingsBean implements Serializable {
        public int video_price;
        public int audio_price;
        public int contact_price;
        public boolean free_called;
    }

    public static class ShareBean implements Serializable {
        public String url;
        public String title;
        public String description;
        public String image;
    }

    public static class BalanceBean implements Serializable {
        /**
         * Null when the server omits it, so reading the VIP value means checking balance and
         * vip_level first.
         */
        public VipLevelBean vip_level;
    }

    public static class VipLevelBean implements Serializable {
        public int value;
        public String icon;
        public String avatar_frame;
    }

    public static class LevelBean implements Serializable {
        public IconBean glamour;
        public IconBean rich;
    }

    public static class IconBean implements Serializable {
        public String icon;
    }

    public static class StatsBean implements Serializable {
        /**
         * Average rating wrapped in an object, read as stats.avg_stars.value, with each level
         * possibly null.
         */
        public ValueBean avg_stars;
    }

    public static class ValueBean implements Serializable {
        public int value;
    }
}
