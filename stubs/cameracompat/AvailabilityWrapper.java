// Stand-in for CameraX's CameraManagerCompat.AvailabilityCallbackExecutorWrapper (not served), under the
// name the code uses: forwards availability callbacks through an executor until it is unregistered.
package cameracompat;

import android.hardware.camera2.CameraManager;
import java.util.concurrent.Executor;

public class AvailabilityWrapper extends CameraManager.AvailabilityCallback {
    public final Object lock = new Object();
    public boolean unregistered;
    private final Executor executor;
    private final CameraManager.AvailabilityCallback callback;

    public AvailabilityWrapper(Executor executor, CameraManager.AvailabilityCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    private void forward(Runnable call) {
        synchronized (lock) {
            if (!unregistered) executor.execute(call);
        }
    }

    @Override
    public void onCameraAvailable(String cameraId) {
        forward(() -> callback.onCameraAvailable(cameraId));
    }

    @Override
    public void onCameraUnavailable(String cameraId) {
        forward(() -> callback.onCameraUnavailable(cameraId));
    }

    @Override
    public void onCameraAccessPrioritiesChanged() {
        forward(callback::onCameraAccessPrioritiesChanged);
    }
}
