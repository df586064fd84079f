// Stand-in for CameraX's CameraSelector (not served): picks cameras by the LENS_FACING they report.
package C;

import android.hardware.camera2.CameraCharacteristics;

import E.CameraInfoInternal;
import v.Camera2CameraInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class CameraSelector {
    /** DEFAULT_FRONT_CAMERA */
    public static final CameraSelector b = new CameraSelector(CameraCharacteristics.LENS_FACING_FRONT);
    /** DEFAULT_BACK_CAMERA */
    public static final CameraSelector c = new CameraSelector(CameraCharacteristics.LENS_FACING_BACK);

    private final int lensFacing;

    public CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    /** filter: the infos whose camera faces this way. */
    public List<CameraInfo> a(List<CameraInfo> cameraInfos) {
        List<CameraInfo> result = new ArrayList<>();
        for (CameraInfo info : cameraInfos) {
            CameraInfoInternal impl = ((CameraInfoInternal) info).b();
            Integer facing = ((Camera2CameraInfoImpl) impl).b.a(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == lensFacing) {
                result.add(info);
            }
        }
        return result;
    }
}
