// Stand-in for the LiteAV SDK's stabilization choice (not served): optical and electronic on or off.
package com.tencent.liteav.videoproducer.capture.camerax;

public class StabilizationConfig {
    public final boolean oisEnabled;
    public final boolean eisEnabled;

    public StabilizationConfig(boolean ois, boolean eis) {
        oisEnabled = ois;
        eisEnabled = eis;
    }
}
