// Stand-in for the LiteAV SDK's fps range (not served).
package com.tencent.liteav.videoproducer.common;

public class FpsRange {
    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "[" + min + "," + max + "]";
    }
}
