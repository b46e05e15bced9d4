// Stand-in for the app server's user record: one account as the backend stand-in keeps it in memory.
package com.syratro.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class User {
    public int id;
    public String mobile;
    /** 1 = man, 0 = woman, null until the profile is completed. */
    public Integer gender;
    public String nick_name;
    public String birthday;
    public String avatar;
    public boolean profile_completed;
    /** 0 not submitted, 1 under review, 2 passed, 3 failed. */
    public int verify;
    public boolean anchor;
    /** Always shown online (the seed's other users); real clients are online while they keep calling. */
    public boolean online;
    public long last_active;
    public int balance;
    public int withdraw_balance;
    public int vip_level;
    public long vip_expire;
    public int vip_score;
    public int glamour;
    public int rich;
    public int trial_calls;
    public String province;
    public String city;
    public String weixin;
    public String qq;
    public Double height;
    public Double weight;
    public String job;
    public String constellation;
    public Integer video_price;
    public Integer audio_price;
    public Integer contact_price;
    public int pm_charge_enabled;
    public boolean invisible;
    public boolean invisible_other;
    public boolean invisible_me;
    public boolean video_enabled = true;
    public boolean audio_enabled = true;
    public boolean live_chat;
    public List<Integer> beauty_tags = new ArrayList<>();
    public List<Integer> features = new ArrayList<>();
    /** Social sign-in accounts: social type (WEIXIN, QQ) to the account's uid. */
    public Map<String, String> social = new LinkedHashMap<>();
    /** Ids of the users this one follows. */
    public List<Integer> following = new ArrayList<>();
    public String token;
    public String rtm_token;
    public String channel_id;
    public String sign_date;
    public long time_created;
    // messages and gifts
    /** Gift id -> how many of it this user's gift box holds. */
    public Map<Integer, Integer> gift_box = new LinkedHashMap<>();
    /** Ids of the users whose contact details this user bought. */
    public List<Integer> contacts_bought = new ArrayList<>();
    /** The day (ISO date) of pm_free_used: the free private messages used that day. */
    public String pm_free_date;
    public int pm_free_used;
    /** The guild that invited (guild_status 1) or holds (2) this user. */
    public String guild_id;
    public int guild_status;

    public boolean isGirl() {
        return gender != null && gender == 0;
    }
}
