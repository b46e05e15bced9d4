/*
 * WeChat branch of the payment flow. After PayProxy stores the activity and listener, it checks
 * through the application's mWxApi that WeChat is installed and requests a recharge order. When
 * the order data is a WxPayTransateData, it copies the fields into a PayReq and sends it through
 * mWxApi. Nothing in this class calls checkPay; the send is its last step.
 */
package com.syratro.android.common.pay;

import android.app.Activity;

import com.syratro.android.BaseApplication;
import com.syratro.android.R;
import com.syratro.android.base.BaseResponse;
import com.syratro.android.entity.wallet.recharge.OrderInfo;
import com.syratro.android.entity.wallet.recharge.WxPayTransateData;
import com.syratro.android.model.api.Api;
import com.syratro.android.utils.EXTKt;
import com.syratro.android.utils.ExceptionHandle;
import com.syratro.android.utils.progress.ObserverResponseListener;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

public class WxPayProxy extends PayProxy {


  private static WxPayProxy mWxPayProxy;

  /**
   * Creation and return both happen under the class lock, so concurrent first calls still build
   * one instance.
   */
  public static WxPayProxy getInstance() {

    synchronized (WxPayProxy.class) {
      if (mWxPayProxy == null) {
        mWxPayProxy = new WxPayProxy();
      }

      return mWxPayProxy;
    }

  }

  @Override
  protected void pay(HashMap<String, Object> parms, Activity activity,
      PayResultListener payResultListener) {
    super.pay(parms, activity, payResultListener);

    if (!BaseApplication.getInstance().mWxApi.isWXAppInstalled()) {
      onFailure(EXTKt.getKtString(R.string.wechat_is_not_installed),false);
      return;
    }

    Api.getBaseModel().subscribe(activity, Api.getApiService().rechargeRequestForWx(parms),
        new ObserverResponseListener<BaseResponse<OrderInfo<Object>>>() {
          @Override
          public void onNext(BaseResponse<OrderInfo<Object>> o) {

            if (o.isOk()) {

              OrderInfo<Object> orderInfo = o.getData();
              Object transactionData = orderInfo.getTransaction_data();
              // When the data is of any other type, no request is sent and no listener callback
              // follows.
              if (transactionData instanceof WxPayTransateData) {
                // Set only for a usable order, so otherwise getTransactionId keeps the previous
                // value.
                mTransactionId = orderInfo.getTransaction_id();
                WxPayTransateData wxPayTransateData = (WxPayTransateData) transactionData;
                // Each PayReq field is filled from the matching server field, as the getter names
                // show, such as getPackageX to packageValue.
                PayReq request = new PayReq();
                request.appId = wxPayTransateData.getAppid();
                request.partnerId = wxPayTransateData.getPartnerid();
                request.prepayId = wxPayTransateData.getPrepayid();
                request.packageValue = wxPayTransateData.getPackageX();
                request.nonceStr = wxPayTransateData.getNoncestr();
                request.timeStamp = wxPayTransateData.getTimestamp();
                request.sign = wxPayTransateData.getSign();
                BaseApplication.getInstance().mWxApi.sendReq(request);

              }
            } else {
              onFailure(o.getMessage(), false);
            }
          }

          @Override
          public void onError(ExceptionHandle.ResponeThrowable e) {
            onFailure(e.message, false);
          }
        });
  }
}
