/*
 * Carries the body of an audio or video call request (channel id, caller user, call type and
 * amount) and flattens it into an Android Parcel so it can be passed between components. The
 * nested UserBean is written into the same parcel through its own writeToParcel and is rebuilt
 * through its own CREATOR. Writing and reading follow one fixed field order, and the protected
 * Parcel constructors rebuild each object from that order.
 */
package com.syratro.android.common.tttcallback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * about  : 音视频呼叫请求
 */
public class CallBodyBean implements Parcelable {

    private int channel_id;
    private UserBean user;
    private int call_type;//1 视频通话 2语音通话
    private int amount;//通话金额

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public CallBodyBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channel_id);
        // writeParcelable records the class name before the data, so a null user is written as a
        // null marker and reads back as null; flags are passed through to UserBean.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.call_type);
        dest.writeInt(this.amount);
    }

    /**
     * Reads must follow the write order exactly (channel_id, user, call_type, amount); swapping
     * any two steps on either side shifts every later value and corrupts the object.
     */
    protected CallBodyBean(Parcel in) {
        this.channel_id = in.readInt();
        // UserBean's class loader is passed so the framework can load the nested class named in
        // the parcel.
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.call_type = in.readInt();
        this.amount = in.readInt();
    }

    /**
     * Android looks up this public static field by name when unparcelling, so renaming it or
     * making it non-static breaks reading.
     */
    public static final Creator<CallBodyBean> CREATOR = new Creator<CallBodyBean>() {
        @Override
        public CallBodyBean createFromParcel(Parcel source) {
            return new CallBodyBean(source);
        }

        @Override
        public CallBodyBean[] newArray(int size) {
            return new CallBodyBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    /**
     * user
     */
    public static class UserBean implements Parcelable {

        private int id;
        private String nick_name;
        private String avatar;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is id, nick_name, avatar, and the Parcel constructor reads them back in the
            // same order; a null string is written and read back as null.
            dest.writeInt(this.id);
            dest.writeString(this.nick_name);
            dest.writeString(this.avatar);
        }

        public UserBean() {
        }

        protected UserBean(Parcel in) {
            this.id = in.readInt();
            this.nick_name = in.readString();
            this.avatar = in.readString();
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
