// Stand-in for CameraX's Camera2ImplConfig option ids (not served).
package u;

import android.hardware.camera2.CaptureRequest;

import E.Option;

public final class Camera2ImplConfig {
    /** SESSION_CAPTURE_CALLBACK_OPTION */
    public static final Option g = new Option("camera2.cameraCaptureSession.captureCallback", null);

    private Camera2ImplConfig() {
    }

    /** createCaptureRequestOption */
    public static Option N(CaptureRequest.Key<?> key) {
        return new Option("camera2.captureRequest.option." + key.getName(), key);
    }
}
