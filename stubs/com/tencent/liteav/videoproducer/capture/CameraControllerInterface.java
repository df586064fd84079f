// Stand-in for the LiteAV SDK's camera controller contract (not served).
package com.tencent.liteav.videoproducer.capture;

import android.graphics.SurfaceTexture;

import com.tencent.liteav.base.util.CameraRotation;
import com.tencent.liteav.base.util.Size;

public abstract class CameraControllerInterface {
    public abstract void enableCameraDynamicFps(boolean enable);

    public abstract void enableFaceDetection(boolean enable);

    public abstract void enableTapToFocus(boolean enable);

    public abstract FaceRect getCameraFaceRect();

    public abstract CameraRotation getCameraSystemRotation();

    public abstract int getCameraSystemRotationValue();

    public abstract int getCurrentCameraISO();

    public abstract float getExposureCompensationStep();

    public abstract int getMaxZoom();

    public abstract Size getPreviewSize();

    public abstract boolean isCameraAutoFocusFaceModeSupported();

    public abstract boolean isCameraFocusPositionInPreviewSupported();

    public abstract boolean isCurrentPreviewSizeAspectRatioMatch(int width, int height, boolean fuzzy);

    public abstract boolean isTorchSupported();

    public abstract boolean isZoomSupported();

    public abstract void setCameraRotationCorrectionValue(int rotation);

    public abstract void setCameraStabilizationMode(int mode);

    public abstract void setExposureCompensation(int value);

    public abstract void setExposureCompensationNormalization(float value);

    public abstract void setFaceAEStrategy(int mode);

    public abstract void setResolutionStrategy(int strategy);

    public abstract void setZoom(float fraction);

    public abstract void startAutoFocusAtPosition(int x, int y);

    public abstract boolean startCapture(CameraCaptureParams params, SurfaceTexture texture, CameraEventCallback callback);

    public abstract void stopCapture();

    public abstract void turnOnTorch(boolean on);
}
