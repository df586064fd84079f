// Stand-in for the LiteAV SDK's capture state (not served).
package com.tencent.liteav.videoproducer.capture.camerax;

public enum CaptureState {
    IDLE, PREVIEWING
}
