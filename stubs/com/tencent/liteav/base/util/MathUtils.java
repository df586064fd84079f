// Stand-in for the LiteAV SDK's MathUtils (not served).
package com.tencent.liteav.base.util;

public final class MathUtils {
    private MathUtils() {
    }

    public static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    public static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
