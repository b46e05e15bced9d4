package com.syratro.android.common.tttcallback;

/**
 * about  : 事件枚举定义类
 */
public class LocalConstans {


    //語音/视频通话 来电
    public static final int CALL_TYPE_VIDEO = 1;//视频通话 来电
    public static final int CALL_TYPE_AUDIO = 2;//语音通话 来电
    public static final int CALL_TYPE_VIDEO_EXP = 3;//视频体验 来电
    public static final int CALL_TYPE_AUDIO_EXP = 4;//语音体验 来电
    public static final int CALL_TYPE_MATCH = 5;//立即速配 来电

    //音视频呼叫
    public static final int CALL_MESSAGE_CALLIN = 2;//通话请求
    /**
     * Codes are reused across groups: 2 to 4 are also call types, and 1 is also
     * GIFT_SEND_ON_ACCEPT_ORDER. Read a code only against the group it came from.
     */
    public static final int CALL_MESSAGE_ACCEPT_CALLIN = 3;// 通话接听
    public static final int CALL_MESSAGE_HANGUP_CALLIN = 4;// 通话挂断


    //声网RTC相关
    public static final int CALL_BACK_ON_ACCEPT_ORDER = 6;// 主播接单/房间加入成功回调
    /**
     * Codes in use for RTC and order events are 6 to 24, 26 to 33, 35 and 36. A new code must
     * avoid these, and 25 and 34 are free.
     */
    public static final int CALL_BACK_ON_AUDIO_ROUTE = 27;// 通过microphone 和  speaker 切换的回调


    public static final int GIFT_SEND_ON_ACCEPT_ORDER = 1;// 送礼物接单回调


    //接单信息相关
    public static final int VIP_ONLINE_ORDER = 7;// 会员在线接单信息推送
    public static final int VIP_LEVEL_CHANGE = 9;// 更改VIP等级
    public static final int GUIDE_VIDEO_RECALL = 8;//引导视频呼叫
    public static final int SPEED_MATCH_SUCCESS = 10;//速配成功

    //声网RTC相关
    public static final int CALL_BACK_ON_ENTER_ROOM = 16;// 进入房间
    public static final int CALL_BACK_ON_RECONNECT_FAILED = 17;// 重连失败, 需要重新登录
    public static final int CALL_BACK_ON_REMOVE_FIRST_FRAME_COME = 18;// 远端第一帧回调
    public static final int CALL_BACK_ON_PHONE_LISTENER_COME = 19;// 手机侦听回调
    public static final int CALL_BACK_ON_PHONE_LISTENER_IDLE = 20;// 手机侦听释放回调
    public static final int CALL_BACK_ON_REMOTE_VIDEO_STATE = 21;// 视频状态回调
    public static final int CALL_BACK_ON_LOCAL_VIDEO_STATE = 22;// 视频状态回调
    public static final int CALL_BACK_ON_REMOTE_AUDIO_STATE = 23;// 音频状态回调
    public static final int CALL_BACK_ON_LOCAL_AUDIO_STATE = 24;// 音频状态回调
    public static final int CALL_BACK_ON_MUTE_AUDIO = 26;// 关闭音频状态回调
    public static final int CALL_BACK_ON_SPEAK_MUTE_AUDIO = 28;// 关闭麦克风状态回调
    public static final int CALL_BACK_ON_LEAVE_CHANNEL = 36;// 用户离开频道
    /**
     * CALL_BACK_ON_ERROR has the value 10, the same as SPEED_MATCH_SUCCESS. These two cannot both
     * be case labels in one switch.
     */
    public static final int CALL_BACK_ON_ERROR = 10;// 错误日志


    //自他人角度回调
    public static final int CALL_BACK_ON_USER_JOIN = 11;//有人进入频道
    public static final int CALL_BACK_ON_USER_OFFLINE = 12;//有人离开频道
    public static final int CALL_BACK_ON_USER_MUTE_VIDEO = 13;//有人关闭视频
    public static final int CALL_BACK_ON_USER_KICK = 30;// 您已被踢出频道
    public static final int CALL_BACK_ON_USER_ROLE_CHANGED = 29; // 用户身份变化
    public static final int CALL_BACK_ON_USER_TOKEN = 31;// 证书即将过期
    public static final int CALL_BACK_ON_TOKEN_OFFLINE = 33;// 由于长时间收不到来自服务器的数据包，声网 SDK 已与服务器失去连接

    public static final int CALL_BACK_ON_FIRST_FRAME_DECODED = 32; // 已收到远端音视频的第一个关键帧

    //连接状态变化
    public static final int CALL_BACK_ON_CONNECT_STATUS = 35;//网络连接状态发生变化

    public static final int CALL_BACK_ON_AUDIO_VOLUME_INDICATION = 14;//对方说话
    public static final int CALL_BACK_ON_SEI = 15;//收到接收的 SEI 数据

}
