/*
 * Meizu app-center branch of the payment flow. After PayProxy stores the activity and listener, it
 * requests a recharge order from the server and passes the order's MeiZuPayInfo to
 * MzAppCenterPlatformManager. It then acts on the SDK's callback: success starts server
 * confirmation through checkPay, and failure reports the callback message.
 */
package com.syratro.android.common.pay;

import android.app.Activity;

import com.syratro.android.base.BaseResponse;
import com.syratro.android.entity.wallet.recharge.OrderInfo;
import com.syratro.android.model.api.Api;
import com.syratro.android.utils.ExceptionHandle;
import com.syratro.android.utils.progress.ObserverResponseListener;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class MeiZuPayProxy extends PayProxy {


  private static MeiZuPayProxy mMeiZuPayProxy;

  /**
   * Lazily created singleton. No pay way is assigned here.
   */
  public static MeiZuPayProxy getInstance() {
    if (mMeiZuPayProxy == null) {
      mMeiZuPayProxy = new MeiZuPayProxy();
    }

    return mMeiZuPayProxy;
  }


  @Override
  protected void pay(HashMap<String, Object> parms, final Activity activity,
      PayResultListener payResultListener) {
    super.pay(parms, activity, payResultListener);

    Api.getBaseModel().subscribe(activity, Api.getApiService().rechargeRequestForMeiZu(parms),
        new ObserverResponseListener<BaseResponse<OrderInfo<MeiZuPayInfo>>>() {
          @Override
          public void onNext(final BaseResponse<OrderInfo<MeiZuPayInfo>> o) {

            if (o.isOk()) {

              OrderInfo<MeiZuPayInfo> orderInfo = o.getData();
              mTransactionId = orderInfo.getTransaction_id();
              MeiZuPayInfo transaction_data = orderInfo.getTransaction_data();
              // The callback's Integer code is not read. Only the success flag and the message
              // decide the outcome.
              MzAppCenterPlatformManager.INSTANCE
                  .invokeSdkToPay(activity, transaction_data, new Function3<Boolean, Integer, String, Unit>() {
                    @Override
                    public Unit invoke(Boolean isSuccessful, Integer code, String message) {
                      if (isSuccessful) {
                        // Uses the stored mTransactionId, set just above before the SDK was
                        // invoked.
                        checkPay(mTransactionId, null);
                      } else {
                        onFailure(message, false);
                      }
                      // The Kotlin Function3 interface declares a Unit result, and this callback
                      // returns null in its place.
                      return null;
                    }
                  });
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
