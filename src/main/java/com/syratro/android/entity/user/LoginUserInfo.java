package com.syratro.android.entity.user;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * The logged-in user, stored by LitePal and looked up by userId. The login response fills
 * userId, authorized_key, push, profile_completed and gender; UserDao.updateUser fills the rest
 * from UserInfo. Prices and balances are in coins.
 */
public class LoginUserInfo extends LitePalSupport {

    public int userId;
    public String authorized_key;
    public PushInfo push;
    public String name;
    public boolean profile_completed;
    public String headimg;
    public String avatarStatus;
    public String mobile;
    public boolean mobile_bind_completed;
    public String birthday;
    public int gender;
    /**
     * Verify status value; 2 means verified.
     */
    public int verify;
    public String verify_text;
    public int video_price;
    public int audio_price;
    public int contact_price;
    public boolean changePm;
    public int balance;
    public int withdraw_balance;
    public int vip_level;
    public String vip_text;
    public String vipImg;
    public String province;
    public String city;
    public String weixin;
    public String qq;
    public Double weight;
    public Double height;
    public String job;
    public String constellation;
    public List<BeautyBean> beauty_tags;
    public int glamour;
    public int rich;
    public boolean isAnchor;

    public boolean isProfile_completed() {
        return profile_completed;
    }
}
