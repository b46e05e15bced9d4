package com.syratro.android.model.user;

import android.widget.TextView;

import com.syratro.android.R;
import com.syratro.android.utils.EXTKt;

public class UserConfig {

    /**
     * Only 1 and 0 are mapped. Any other value, including negatives, gives the unknown label.
     */
    public static String getGender(int gender) {
        if (gender == GENDER_MALE) {
            return EXTKt.getKtString(R.string.string_male);
        } else if (gender == GENDER_FEMALE) {
            return EXTKt.getKtString(R.string.string_female);
        } else {
            return EXTKt.getKtString(R.string.string_unknown);
        }
    }

    /**
     * Sets the view's gender background and start icon. Every value other than GENDER_MALE gets
     * the female styling, unknown values included.
     */
    public static void setGenderStyle(TextView view, int gender) {
        if (gender == GENDER_MALE) {
            view.setBackgroundResource(R.drawable.shape_man_gender_bg);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_man_gender, 0, 0, 0);
        } else {
            view.setBackgroundResource(R.drawable.shape_women_gender_bg);
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.icon_women_gender, 0, 0, 0);
        }
    }
    /**
     * 用户性别
     * <p>
     * 性别 女
     */
    public static final int GENDER_FEMALE = 0;
    /**
     * 性别 男
     */
    public static final int GENDER_MALE = 1;

    /**
     * 认证状态 未上传
     */
    public static final int VERIFY_STATUS_NO = 0;
    /**
     * 认证状态 审核中
     */
    public static final int VERIFY_STATUS_APPROVING = 1;
    /**
     * 认证状态 已通过
     */
    public static final int VERIFY_STATUS_APPROVED = 2;
    /**
     * 认证状态 未通过
     */
    public static final int VERIFY_STATUS_NOT_APPROVED = 3;


    /**
     * 取消关注
     */
    public static final int FOLLOW_NONE = -1;
    /**
     * 未关注
     */
    public static final int FOLLOW_OTHER = 0;
    /**
     * 只关注我
     */
    public static final int FOLLOW_ME = 1;
    /**
     * 关注所有人
     */
    public static final int FOLLOW_ALL = 2;


    /**
     * 火星币消费类型 ： 聊天
     */
    public static final int GIFT_CHAT_SOURCE = 1;
    /**
     * 火星币消费类型 ： 视频通话
     */
    public static final int GIFT_VIDEO_SOURCE = 2;
    /**
     * 火星币消费类型 ： 语音通话
     */
    public static final int GIFT_AUDIO_SOURCE = 3;

    /**
     * 火星币消费类型 ： 点亮、赠送礼物
     */
    public static final int GIFT_HOME_SOURCE = 4;

    /**
     * 查看图片 存储space key
     */
    public static final int CHARGING_IMG = 1;

    /**
     * 查看视频 存储space key
     */
    public static final int CHARGING_VIDEO = 3;
}
