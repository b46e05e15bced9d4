/*
 * Gson model that holds gift lists grouped under the numeric JSON keys "1", "2" and "3" inside a
 * gifts object.
 */
package com.syratro.android.entity.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftsDataInfo {


    private GiftsBean gifts;

    public GiftsBean getGifts() {
        return gifts;
    }

    public void setGifts(GiftsBean gifts) {
        this.gifts = gifts;
    }

    public static class GiftsBean {

        @SerializedName("1")
        private List<GiftInfo> giftTypeOne;//旧礼物

        @SerializedName("2")
        private List<GiftInfo> giftTypeTwo;//新礼物


        @SerializedName("3")
        private List<GiftInfo> giftTypeThree;//vip礼物

        public List<GiftInfo> getGiftTypeThree() {
            return giftTypeThree;
        }

        public void setGiftTypeThree(List<GiftInfo> giftTypeThree) {
            this.giftTypeThree = giftTypeThree;
        }

        public List<GiftInfo> getGiftTypeOne() {
            return giftTypeOne;
        }

        public void setGiftTypeOne(List<GiftInfo> giftTypeOne) {
            this.giftTypeOne = giftTypeOne;
        }

        public List<GiftInfo> getGiftTypeTwo() {
            return giftTypeTwo;
        }

        public void setGiftTypeTwo(List<GiftInfo> giftTypeTwo) {
            this.giftTypeTwo = giftTypeTwo;
        }
    }


}
