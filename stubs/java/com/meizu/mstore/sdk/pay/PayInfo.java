// Stand-in for the Meizu app-center platform (com.meizu.mstore.sdk.pay): an order to pay.
package com.meizu.mstore.sdk.pay;

public class PayInfo {
    private final Builder order;

    private PayInfo(Builder order) {
        this.order = order;
    }

    public static class Builder {
        private final long createTime;
        private final String tradeNo;
        private final String productId;
        private final String productName;
        private final String productBody;
        private final String productUnit;
        private final int buyAmount;
        private final double perPrice;
        private final double totalFee;
        private final String notifyUrl;
        private String attach;

        public Builder(long createTime, String tradeNo, String productId, String productName, String productBody,
                       String productUnit, int buyAmount, double perPrice, double totalFee, String notifyUrl) {
            this.createTime = createTime;
            this.tradeNo = tradeNo;
            this.productId = productId;
            this.productName = productName;
            this.productBody = productBody;
            this.productUnit = productUnit;
            this.buyAmount = buyAmount;
            this.perPrice = perPrice;
            this.totalFee = totalFee;
            this.notifyUrl = notifyUrl;
        }

        public Builder setAttach(String attach) {
            this.attach = attach;
            return this;
        }

        public PayInfo build() {
            return new PayInfo(this);
        }
    }
}
