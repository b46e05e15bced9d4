/*
 * Alipay branch of the payment flow. pay stores the activity and listener in PayProxy, checks that
 * an app can handle the Alipay URI, and asks the server for a recharge order. It then runs the
 * Alipay PayTask on a worker thread with the order's transaction data. A matching SDK status hands
 * the transaction id to checkPay for server confirmation, and every other outcome, including
 * request errors, goes to onFailure.
 */
package com.syratro.android.common.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ThreadUtils;
import com.syratro.android.base.BaseResponse;
import com.syratro.android.entity.wallet.recharge.OrderInfo;
import com.syratro.android.model.api.Api;
import com.syratro.android.utils.ExceptionHandle;
import com.syratro.android.utils.progress.ObserverResponseListener;

import java.util.HashMap;

public class AlipayProxy extends PayProxy {


  private static AlipayProxy mAlipayProxy;

  /**
   * Lazily created singleton. The pay way is set only when the instance is first built.
   */
  public static AlipayProxy getInstance() {
    if (mAlipayProxy == null) {
      mAlipayProxy = new AlipayProxy();
      mAlipayProxy.payWay = PayWay.ALI_PAY;
    }

    return mAlipayProxy;
  }


  @Override
  protected void pay(HashMap<String, Object> parms, final Activity activity,
      PayResultListener payResultListener) {
    super.pay(parms, activity, payResultListener);

    // Fails early, without contacting the server, when no activity can handle the Alipay URI.
    if (!isAliPayInstalled(activity.getBaseContext())) {
      onFailure("未安装支付宝", false);
      return;
    }

    Api.getBaseModel().subscribe(activity, Api.getApiService().rechargeRequestForAlipay(parms),
        new ObserverResponseListener<BaseResponse<OrderInfo<String>>>() {
          @Override
          public void onNext(BaseResponse<OrderInfo<String>> o) {

            if (o.isOk()) {

              final OrderInfo<String> orderInfo = o.getData();
              // Stored before the SDK call so getTransactionId reflects the order just created.
              mTransactionId = orderInfo.getTransaction_id();
              //支付宝支付需要在子线程中运行
              AsyncTask<Object, Object, PayResult> assyncTask = new AsyncTask<Object, Object, PayResult>() {


                @Override
                protected PayResult doInBackground(Object... objects) {
                  PayTask payTask = new PayTask(activity);
                  String result = payTask.pay(orderInfo.getTransaction_data(), true);
                  return new PayResult(result);
                }

                @Override
                protected void onPostExecute(PayResult payResult) {
                  // Only the status string "9000" leads to server confirmation. Any other status
                  // reports the SDK memo as the failure message, with isContinuePay false.
                  if ("9000".equals(payResult.getResultStatus())) {
                    checkPay(orderInfo.getTransaction_id(), null);
                  } else {
                    onFailure(payResult.getMemo(), false);
                  }
                }
              };

              // Runs on a single-thread pool, so payment tasks started back to back run one after
              // another.
              assyncTask.executeOnExecutor(ThreadUtils.getSinglePool());

            } else {
              onFailure(o.getMessage(), false);
            }


          }

          @Override
          public void onError(ExceptionHandle.ResponeThrowable e) {
            onFailure(e.getMessage(), false);
          }
        });

  }


  /***
   * 判断支付宝是否安装
   */
  public static boolean isAliPayInstalled(Context context) {
    // Resolves an ACTION_VIEW intent for this URI through the package manager. A non-null
    // component means some installed app can open it.
    Uri uri = Uri.parse("alipays://platformapi/startApp");
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    ComponentName componentName = intent.resolveActivity(context.getPackageManager());
    return componentName != null;
  }

}
