/*
 * Parcelable model that pairs one SettingsBean of prices with a list of LevelsBean entries, so the
 * whole structure can be passed between Android components through a Parcel. writeToParcel and the
 * protected Parcel constructor must handle fields in the same order. Each nested class repeats
 * that contract for its own fields, whose parcel order differs from their declaration order. The
 * CREATOR fields are what the platform looks up to rebuild each type, so they must stay public,
 * static and final.
 */
package com.syratro.android.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChargingInfo implements Parcelable {

    private SettingsBean settings;
    private List<LevelsBean> levels;

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public List<LevelsBean> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelsBean> levels) {
        this.levels = levels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The settings are written first as a nested Parcelable, so the constructor must read them
        // back first; flags are passed on unchanged.
        dest.writeParcelable(this.settings, flags);
        // writeList stores each element as a generic value, so LevelsBean entries are written
        // through their own writeToParcel.
        dest.writeList(this.levels);
    }

    public ChargingInfo() {
    }

    protected ChargingInfo(Parcel in) {
        // The SettingsBean class loader lets the platform find the nested class when it recreates
        // it.
        this.settings = in.readParcelable(SettingsBean.class.getClassLoader());
        // A fresh list is created before readList fills it, so levels is never null after
        // unparcelling, even when it holds no entries.
        this.levels = new ArrayList<LevelsBean>();
        in.readList(this.levels, LevelsBean.class.getClassLoader());
    }

    /**
     * The platform calls createFromParcel to rebuild a ChargingInfo; newArray only allocates an
     * array of nulls for it to fill.
     */
    public static final Parcelable.Creator<ChargingInfo> CREATOR = new Parcelable.Creator<ChargingInfo>() {
        @Override
        public ChargingInfo createFromParcel(Parcel source) {
            return new ChargingInfo(source);
        }

        @Override
        public ChargingInfo[] newArray(int size) {
            return new ChargingInfo[size];
        }
    };

    /**
     * Per-type prices plus an int pm_charge_enabled value, parcelled as four ints.
     */
    public static class SettingsBean implements Parcelable {
        private int contact_price;
        private int video_price;
        private int audio_price;
        private int pm_charge_enabled;

        public int getContact_price() {
            return contact_price;
        }

        public void setContact_price(int contact_price) {
            this.contact_price = contact_price;
        }

        public int getVideo_price() {
            return video_price;
        }

        public void setVideo_price(int video_price) {
            this.video_price = video_price;
        }

        public int getAudio_price() {
            return audio_price;
        }

        public void setAudio_price(int audio_price) {
            this.audio_price = audio_price;
        }

        public int getPm_charge_enabled() {
            return pm_charge_enabled;
        }

        public void setPm_charge_enabled(int pm_charge_enabled) {
            this.pm_charge_enabled = pm_charge_enabled;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.video_price);
            dest.writeInt(this.audio_price);
            dest.writeInt(this.pm_charge_enabled);
            dest.writeInt(this.contact_price);
        }

        public SettingsBean() {
        }

        /**
         * Reads the four ints in exactly the order writeToParcel wrote them.
         */
        protected SettingsBean(Parcel in) {
            this.video_price = in.readInt();
            this.audio_price = in.readInt();
            this.pm_charge_enabled = in.readInt();
            this.contact_price = in.readInt();
        }

        public static final Parcelable.Creator<SettingsBean> CREATOR = new Parcelable.Creator<SettingsBean>() {
            @Override
            public SettingsBean createFromParcel(Parcel source) {
                return new SettingsBean(source);
            }

            @Override
            public SettingsBean[] newArray(int size) {
                return new SettingsBean[size];
            }
        };
    }

    /**
     * One level entry with an id, name, score, ratio, icon and per-type maximum prices.
     */
    public static class LevelsBean implements Parcelable {
        private int max_contact_price;
        private int id;
        private String name;
        private int score;
        private int max_video_price;
        private int max_audio_price;
        private int amount_ratio;
        private String icon;

        public int getMax_contact_price() {
            return max_contact_price;
        }

        public void setMax_contact_price(int max_contact_price) {
            this.max_contact_price = max_contact_price;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getMax_video_price() {
            return max_video_price;
        }

        public void setMax_video_price(int max_video_price) {
            this.max_video_price = max_video_price;
        }

        public int getMax_audio_price() {
            return max_audio_price;
        }

        public void setMax_audio_price(int max_audio_price) {
            this.max_audio_price = max_audio_price;
        }

        public int getAmount_ratio() {
            return amount_ratio;
        }

        public void setAmount_ratio(int amount_ratio) {
            this.amount_ratio = amount_ratio;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.score);
            dest.writeInt(this.max_video_price);
            dest.writeInt(this.max_audio_price);
            dest.writeInt(this.amount_ratio);
            dest.writeString(this.icon);
            dest.writeInt(this.max_contact_price);
        }

        public LevelsBean() {
        }

        /**
         * Mirrors writeToParcel field by field; name and icon come back null if they were null
         * when written.
         */
        protected LevelsBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.score = in.readInt();
            this.max_video_price = in.readInt();
            this.max_audio_price = in.readInt();
            this.amount_ratio = in.readInt();
            this.icon = in.readString();
            this.max_contact_price = in.readInt();
        }

        public static final Parcelable.Creator<LevelsBean> CREATOR = new Parcelable.Creator<LevelsBean>() {
            @Override
            public LevelsBean createFromParcel(Parcel source) {
                return new LevelsBean(source);
            }

            @Override
            public LevelsBean[] newArray(int size) {
                return new LevelsBean[size];
            }
        };
    }
}
