// Stand-in for the Meizu app-center platform (com.meizu.mstore.sdk): no Flyme service on this host, so sign-in fails
// and every payment ends unpaid.
package com.meizu.mstore.sdk;

import android.app.Activity;
import android.content.Intent;

import com.meizu.mstore.sdk.account.ILoginResultListener;
import com.meizu.mstore.sdk.pay.IPayResultListener;
import com.meizu.mstore.sdk.pay.PayInfo;

public class MzAppCenterPlatform {
    public static final int CODE_SERVICE_UNAVAILABLE = -1;
    private static final MzAppCenterPlatform INSTANCE = new MzAppCenterPlatform();

    public static MzAppCenterPlatform getInstance() {
        return INSTANCE;
    }

    /** True only for a Flyme authorisation this platform asked for; it never asks here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void login(int requestCode, Activity activity, ILoginResultListener listener) {
        listener.onError(CODE_SERVICE_UNAVAILABLE, "Flyme sign-in is not available");
    }

    public void payV2(Activity activity, PayInfo payInfo, IPayResultListener listener) {
        listener.onFailed(CODE_SERVICE_UNAVAILABLE, "Not paid: the Flyme payment service is not available");
    }

    public void onDestroy() {
    }
}
