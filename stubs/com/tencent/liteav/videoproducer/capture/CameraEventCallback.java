// Stand-in for the LiteAV SDK's camera event callback (not served).
package com.tencent.liteav.videoproducer.capture;

public interface CameraEventCallback {
    void onCameraError(CameraControllerInterface controller, int errorType);
}
