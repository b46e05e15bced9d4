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
    // home: users greeted by one-key hello, its uses on hello_date
    public List<Integer> greeted = new ArrayList<>();
    public String hello_date;
    public int hello_uses;
    // messages and gifts
    /** Gift id -> how many of it this user's gift box holds. */
    public Map<Integer, Integer> gift_box = new LinkedHashMap<>();
    /** Ids of the users whose contact details this user bought. */
    public List<Integer> contacts_bought = new ArrayList<>();
    /** The day (ISO date) of pm_free_used: the free private messages used that day. */
    public String pm_free_date;
    public int pm_free_used;
    // settings (pay): ids of the users this one blocked; auto-accept of calls
    public List<Integer> blacklist = new ArrayList<>();
    // calls and guide flows
    /** Guide private messages sent for this user: receiver id -> speechcraft bean. */
    public Map<Integer, String> guide_pms = new LinkedHashMap<>();
    /** Guide recall invitations this user ended: guide user id -> action. */
    public Map<Integer, Integer> guide_hangups = new LinkedHashMap<>();
    // profiles (mine)
    /** Ids of the users this one has greeted (chat-up). */
    public List<Integer> chat_ups = new ArrayList<>();
    /** Who looked at this user's profile: visitor id to the time of the latest look. */
    public Map<Integer, Long> visitors = new LinkedHashMap<>();
    /** When this user last looked at the visitor list. */
    public long visitors_seen;
    /** Gifts received: gift id to count. */
    public Map<Integer, Integer> gifts_received = new LinkedHashMap<>();
    public List<Rating> ratings = new ArrayList<>();

    /** A rating after a call: by whom, stars, tags. */
    public static class Rating {
        public int user_id;
        public int stars;
        public List<String> tags = new ArrayList<>();
    }
    /** The guild that invited (guild_status 1) or holds (2) this user. */
    public String guild_id;
    public int guild_status;

    public boolean isGirl() {
        return gender != null && gender == 0;
    }
}
