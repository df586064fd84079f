// Stand-in for the LiteAV SDK's stabilization modes (not served).
package com.tencent.liteav.videoproducer.producer.config;

public enum StabilizationMode {
    OFF, LOW, MEDIUM, HIGH, AUTO;

    /** 0-4 in this order; anything else is OFF. */
    public static StabilizationMode fromValue(int value) {
        return value >= 0 && value < values().length ? values()[value] : OFF;
    }
}
