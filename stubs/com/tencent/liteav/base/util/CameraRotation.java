// Stand-in for the LiteAV SDK's CameraRotation (not served).
package com.tencent.liteav.base.util;

public enum CameraRotation {
    NORMAL(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

    public final int mValue;

    CameraRotation(int value) {
        mValue = value;
    }

    public static boolean isValid(int value) {
        for (CameraRotation r : values()) {
            if (r.mValue == value) {
                return true;
            }
        }
        return false;
    }

    public static CameraRotation fromValue(int value) {
        for (CameraRotation r : values()) {
            if (r.mValue == value) {
                return r;
            }
        }
        throw new IllegalArgumentException("invalid rotation " + value);
    }
}
