/*
 * Shared payment flow behind the Alipay, WeChat and Meizu proxies. The static pay picks a
 * singleton proxy by PayWay constant. Each subclass's pay first calls this base pay to store the
 * activity and listener, then requests an order. checkPay asks the server to confirm a
 * transaction, and on a negative answer onCheckFailure schedules a new CheckPayTask on a shared
 * Timer, up to maxQueryTime attempts spaced queryInterval apart. Results reach the listener
 * through onSuccess, onFailure and onCheckPay.
 */
package com.syratro.android.common.pay;

import android.app.Activity;

import com.syratro.android.R;
import com.syratro.android.base.BaseResponse;
import com.syratro.android.entity.wallet.recharge.OrderInfo;
import com.syratro.android.model.api.Api;
import com.syratro.android.utils.EXTKt;
import com.syratro.android.utils.ExceptionHandle;
import com.syratro.android.utils.progress.ObserverResponseListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 支付代理类：包含支付流程，支付受理，支付校验流程
 */
public abstract class PayProxy {

  private Activity mActivity;
  private PayResultListener mPayResultListener;

  /**
   * Total confirmation attempts, counting the first checkPay call.
   */
  private int maxQueryTime = 10;
  /**
   * Delay in milliseconds before each retry.
   */
  private int queryInterval = 1000;

  /**
   * Static, so one timer thread serves every proxy subclass. It is created on the first retry.
   */
  private static Timer mTimer;
  int payWay;

  protected String mTransactionId;

  public String getTransactionId() {
    return mTransactionId;
  }


  /**
   * Must run before checkPay, which reads mActivity. Subclasses call it first in their overrides.
   */
  void pay(HashMap<String, Object> parms, Activity activity, PayResultListener payResultListener) {
    mActivity = activity;
    mPayResultListener = payResultListener;
  }

  /**
   * 服务端确认支付结果
   *
   * @param transactionId
   */
  public void checkPay(final String transactionId, CheckPayTask checkPayTask) {

    // The listener hears onCheckPay on every attempt, including each retry.
    onCheckPay();

    Api.getBaseModel().subscribe(mActivity, Api.getApiService().checkCharge(transactionId),
        new ObserverResponseListener<BaseResponse<OrderInfo<Object>>>() {
          @Override
          public void onNext(BaseResponse o) {

            if (o.isOk()) {
              onSuccess(EXTKt.getKtString(R.string.pay_recharge_success));
            } else {
              // Passing the current task carries its attempt count forward into the next one.
              onCheckFailure(transactionId, checkPayTask);
            }

          }

          @Override
          public void onError(ExceptionHandle.ResponeThrowable e) {

          }
        });
  }


  private void onCheckFailure(String transactionId, CheckPayTask checkPayTask) {
    //重连
    CheckPayTask tempCheckPayTask = new CheckPayTask(transactionId);
    if (checkPayTask != null) {
      tempCheckPayTask.count = checkPayTask.count;
    }

    int newCount = tempCheckPayTask.getAndIncrementCount();
    // Trace: the first failure passes null, so the count goes from 0 to 1 and a retry is
    // scheduled. A failing retry with count 9 makes 10, which is not below 10, so after ten
    // negative answers onFailure is sent with isContinuePay true.
    if (newCount < maxQueryTime) {
      if(mTimer == null) {
        mTimer = new Timer();
      }
      mTimer.schedule(tempCheckPayTask, queryInterval);


    } else {
      onFailure(EXTKt.getKtString(R.string.pay_recharge_failure_try_again), true);
    }
  }

  /**
   * 支付成功回调
   *
   * @param message
   */
  public void onSuccess(String message) {
    if (mPayResultListener != null) {
      mPayResultListener.onSuccess(message);
    }

  }

  public void onFailure(String message, boolean isContinuePay) {
    if (mPayResultListener != null) {
      mPayResultListener.onFailure(message, isContinuePay);
    }
  }

  public void onCheckPay() {
    if (mPayResultListener != null) {
      mPayResultListener.onCheckPay();
    }
  }


  public static void pay(int way, HashMap<String, Object> parms, Activity activity,
      PayResultListener payResultListener) {

    // Unknown way values fall through to default and do nothing, so the listener gets no call.
    switch (way) {
      case PayWay.ALI_PAY:
        AlipayProxy.getInstance().pay(parms, activity, payResultListener);
        break;
      case PayWay.WX_PAY:
        WxPayProxy.getInstance().pay(parms, activity, payResultListener);
        break;
      case PayWay.MEI_ZU_PAY:
        MeiZuPayProxy.getInstance().pay(parms, activity, payResultListener);
        break;
      default:
        break;
    }

  }


  private class CheckPayTask extends TimerTask {

    private String orderId;
    private int count = 0;

    public CheckPayTask(String orderId) {
      this.orderId = orderId;
    }

    /**
     * Increments first, so the returned value is the new count.
     */
    public int getAndIncrementCount() {
      count += 1;
      return count;
    }

    @Override
    public void run() {
      // Back on the main thread: the listeners touch views.
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          checkPay(orderId, CheckPayTask.this);
        }
      });
    }
  }

}
