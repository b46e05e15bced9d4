/*
 * Receives payment results through the application's shared IWXAPI and reports them to WxPayProxy.
 * onCreate passes the launching intent to mWxApi.handleIntent with this activity as the event
 * handler, which delivers responses to onResp. A successful pay response starts a payment check
 * for the stored transaction id, and any other code reports a failure message.
 */
package com.syratro.android.wxapi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syratro.android.BaseApplication;
import com.syratro.android.common.pay.WxPayProxy;
import com.syratro.android.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        BaseApplication.getInstance().mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtil.d("# AMENG.WXPayEntryActivity.onResp" + baseResp.errCode);

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == 0) {
                LogUtil.d("# AMENG.WXPayEntryActivity.onResp.Success: " + WxPayProxy.getInstance().getTransactionId());
                WxPayProxy.getInstance().checkPay(WxPayProxy.getInstance().getTransactionId(), null);
            } else {
                String errorMsg;

                // Only -2 gets the cancel text; every other non-zero code gets the not-completed
                // message.
                if (baseResp.errCode == -2) {
                    errorMsg = "支付取消";
                }
                else {
                    errorMsg = "支付未完成";
                }

                WxPayProxy.getInstance().onFailure(errorMsg, false);
            }

            // Only pay responses close the activity; other response types leave it open.
            finish();
        }
    }
}
