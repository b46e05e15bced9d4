// Stand-in for TiSDK (cn.tillusory, native beauty renderer): licence set-up; nothing to load on this host.
package cn.tillusory.sdk;

import android.content.Context;

public class TiSDK {
    private static String key;

    public static void init(String key, Context context) {
        TiSDK.key = key;
    }
}
