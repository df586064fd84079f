// Stand-in for the LiteAV SDK's camera capture parameters (not served).
package com.tencent.liteav.videoproducer.capture;

public class CameraCaptureParams {
    /** Null means the front camera. */
    public Boolean isFrontCamera;
    public int width;
    public int height;
    public int fps;
}
