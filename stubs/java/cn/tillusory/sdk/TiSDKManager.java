// Stand-in for TiSDK (cn.tillusory, native beauty renderer): without the renderer a frame passes through unchanged.
package cn.tillusory.sdk;

import cn.tillusory.sdk.bean.TiRotation;

public class TiSDKManager {
    private static final TiSDKManager INSTANCE = new TiSDKManager();

    public static TiSDKManager getInstance() {
        return INSTANCE;
    }

    public int renderOESTexture(int textureId, int width, int height, TiRotation rotation, boolean isMirror) {
        return textureId;
    }

    public void destroy() {
    }
}
