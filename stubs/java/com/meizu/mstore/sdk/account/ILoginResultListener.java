// Stand-in for the Meizu app-center platform (com.meizu.mstore.sdk.account): result of a Flyme sign-in.
package com.meizu.mstore.sdk.account;

public interface ILoginResultListener {
    void onLoginSuccess();

    void onError(int code, String message);
}
