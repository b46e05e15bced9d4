/*
 * Callbacks PayProxy uses to report payment success, failure and verification start.
 */
package com.syratro.android.common.pay;

/**
 * 支付结果回调接口
 */
public interface PayResultListener {

  void onSuccess(String message);

  void onFailure(String message, boolean showErrorBtn);

  void onCheckPay();
}
