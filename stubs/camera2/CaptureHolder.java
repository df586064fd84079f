// Stand-in for a camera2 capture-callback forwarder (an internal of CameraX, not served).
package camera2;

public class CaptureHolder {
    /** A CameraCaptureSession.CaptureCallback. */
    public final Object callback;

    public CaptureHolder(Object callback) {
        this.callback = callback;
    }
}
