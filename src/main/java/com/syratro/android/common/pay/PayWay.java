/*
 * Integer constants that the static PayProxy.pay switches on to pick a proxy.
 */
package com.syratro.android.common.pay;

public class PayWay {

  public final static int WX_PAY = 1;
  public final static int ALI_PAY = 2;
  public final static int MEI_ZU_PAY = 3;

}
