// Stand-in for the Meizu app-center platform (com.meizu.mstore.sdk.pay): result of a Flyme payment.
package com.meizu.mstore.sdk.pay;

public interface IPayResultListener {
    void onSuccess();

    void onFailed(int code, String message);
}
