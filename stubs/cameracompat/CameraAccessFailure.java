// Stand-in for CameraX's CameraAccessExceptionCompat (not served), under the name the code uses.
package cameracompat;

import android.hardware.camera2.CameraAccessException;

public class CameraAccessFailure extends Exception {
    public CameraAccessFailure(CameraAccessException cause) {
        super(cause);
    }
}
