// Stand-in for CameraX's Camera (not served): one device camera of ProcessCameraProvider, with its control and info.
package C;

import E.CameraControlInternal;
import v.Camera2CameraControlImpl;
import v.Camera2CameraInfoImpl;

public class Camera {
    private final Camera2CameraControlImpl control;
    private final Camera2CameraInfoImpl info;
    /** The bound preview, or null. */
    public Preview preview;

    public Camera(Camera2CameraControlImpl control, Camera2CameraInfoImpl info) {
        this.control = control;
        this.info = info;
    }

    /** getCameraControl */
    public CameraControlInternal b() {
        return control;
    }

    /** getCameraInfo */
    public CameraInfo d() {
        return info;
    }
}
