// Stand-in for CameraX's CameraInfo interface (not served).
package C;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    /** getExposureState */
    ExposureState j();

    /** hasFlashUnit */
    boolean s();

    /** getZoomState */
    LiveData<ZoomState> y();

    /** getCameraState */
    LiveData<CameraState> c();

    /** isFocusMeteringSupported */
    boolean u(FocusMeteringAction action);

    /** getSensorRotationDegrees */
    int e();
}
