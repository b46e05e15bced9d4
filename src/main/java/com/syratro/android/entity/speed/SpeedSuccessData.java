/*
 * Plain data holder with public fields for a call token, amount, time, call type and user.
 */
package com.syratro.android.entity.speed;

import com.syratro.android.common.tttcallback.CallAcceptInfo;
import com.syratro.android.entity.CallUserInfo;

public class SpeedSuccessData {

    public CallAcceptInfo token;
    public int amount;
    public int time;
    public int call_type;
    public CallUserInfo user;

}
