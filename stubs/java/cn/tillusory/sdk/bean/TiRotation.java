// Stand-in for TiSDK (cn.tillusory): frame rotation.
package cn.tillusory.sdk.bean;

public enum TiRotation {
    CLOCKWISE_ROTATION_0(0), CLOCKWISE_ROTATION_90(90), CLOCKWISE_ROTATION_180(180), CLOCKWISE_ROTATION_270(270);

    private final int value;

    TiRotation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static TiRotation fromValue(int value) {
        for (TiRotation rotation : values()) {
            if (rotation.value == value) {
                return rotation;
            }
        }
        return CLOCKWISE_ROTATION_0;
    }
}
