// Stand-in for CameraX's ExposureControl (not served): whether the camera is active, the running
// compensation request, the capture control and the exposure counter.
package exposure;

public class ExposureRequest {
    public boolean active;
    public concurrent.Job runningCompleter;
    public camera2.PreviewBuilder runningListener;
    /** A camera2.CaptureControl. */
    public final Object control;
    /** A common.ExposureCounter. */
    public final Object counter;

    public ExposureRequest(camera2.CaptureControl control, common.ExposureCounter counter) {
        this.control = control;
        this.counter = counter;
    }

    /** Cancels a running request and drops its capture-result listener. */
    public void clearRunning() {
        if (runningCompleter != null) {
            runningCompleter.cancel(new camera.OperationCanceledException("Cancelled by another setExposureCompensationIndex()"));
            runningCompleter = null;
        }
        if (runningListener != null) {
            ((camera2.CaptureControl) control).removeCaptureResultListener(runningListener);
            runningListener = null;
        }
    }
}
