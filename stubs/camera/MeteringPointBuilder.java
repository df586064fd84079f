// Stand-in for CameraX's SupportedSurfaceCombination (not served), under the name the code uses: reads one
// camera's characteristics through the factory and keeps them.
package camera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import cameracompat.CameraAccessFailure;
import cameracompat.CameraFactory;
import pool.RefCounter;
import setup.CameraSetupException;

public class MeteringPointBuilder {
    public final String cameraId;
    public final CameraCharacteristics characteristics;
    public final RefCounter counter;

    public MeteringPointBuilder(Context context, String cameraId, CameraFactory factory, RefCounter counter) throws CameraSetupException {
        this.cameraId = cameraId;
        this.counter = counter;
        try {
            this.characteristics = factory.manager.getCameraCharacteristics2(cameraId);
        } catch (CameraAccessFailure e) {
            throw new CameraSetupException(e);
        }
    }
}
