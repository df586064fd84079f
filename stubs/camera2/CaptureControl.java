// Plain stand-in for CameraX's Camera2CameraControlImpl (the camera device is not rebuilt): its capture-result
// listeners, and a count of the repeating-request updates it would issue.
package camera2;

import java.util.ArrayList;
import java.util.List;

public class CaptureControl {
    public final List<PreviewBuilder> listeners = new ArrayList<>();
    public int sessionUpdates;

    public void addCaptureResultListener(PreviewBuilder listener) {
        listeners.add(listener);
    }

    public void removeCaptureResultListener(PreviewBuilder listener) {
        listeners.remove(listener);
    }

    public void updateSession() {
        sessionUpdates++;
    }
}
