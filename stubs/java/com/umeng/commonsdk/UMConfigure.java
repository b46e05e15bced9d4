// Stand-in for Umeng's common SDK set-up (com.umeng.commonsdk): the served jar (common 9.3.8) fails JVM bytecode
// verification, and there is no analytics service to set up here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
