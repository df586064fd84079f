// Stand-in for CameraX's Camera2CameraInfoImpl (device; not served): answers from the CameraCharacteristics
// the host's CameraManager lists for one camera, and holds the camera's zoom and state LiveData.
package v;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.util.Rational;

import androidx.lifecycle.MutableLiveData;

import C.CameraState;
import C.ExposureState;
import C.FocusMeteringAction;
import C.MeteringPoint;
import C.ZoomState;
import C.e_2;
import C.x_2;
import E.CameraInfoInternal;

public class Camera2CameraInfoImpl implements CameraInfoInternal {
    /** Camera2CameraInfo: the interop view of this info. */
    public static class Camera2CameraInfo {
        public final Camera2CameraInfoImpl b;

        Camera2CameraInfo(Camera2CameraInfoImpl b) {
            this.b = b;
        }
    }

    /** CameraCharacteristicsCompat */
    public static class CharacteristicsCompat {
        private final CameraCharacteristics cc;

        CharacteristicsCompat(CameraCharacteristics cc) {
            this.cc = cc;
        }

        public <T> T a(CameraCharacteristics.Key<T> key) {
            return cc.get(key);
        }
    }

    public final String cameraId;
    public final CameraCharacteristics cc;
    public final CharacteristicsCompat b;
    public final Camera2CameraInfo c = new Camera2CameraInfo(this);
    public final MutableLiveData<CameraState> state = new MutableLiveData<>(new e_2(x_2.CLOSED, null));
    private MutableLiveData<ZoomState> zoom;

    public Camera2CameraInfoImpl(String cameraId, CameraCharacteristics cc) {
        this.cameraId = cameraId;
        this.cc = cc;
        this.b = new CharacteristicsCompat(cc);
    }

    @Override
    public CameraInfoInternal b() {
        return this;
    }

    @Override
    public int e() {
        Integer degrees = cc.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // A missing sensor orientation gives 0 in this stub, whereas CameraX checks that the
        // characteristic is not null and throws when it is absent.
        return degrees == null ? 0 : degrees;
    }

    @Override
    public boolean s() {
        return Boolean.TRUE.equals(cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
    }

    @Override
    public ExposureState j() {
        Range<Integer> range = cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational step = cc.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        return new ExposureState(range == null ? new Range<>(0, 0) : range, step == null ? Rational.ZERO : step);
    }

    @Override
    public synchronized MutableLiveData<ZoomState> y() {
        if (zoom == null) {
            Range<Float> ratios = cc.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            Float digital = cc.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            zoom = new MutableLiveData<>(ratios != null ? new ZoomState(ratios.getLower(), ratios.getUpper())
                    : new ZoomState(1f, digital != null ? digital : 1f));
        }
        return zoom;
    }

    @Override
    public MutableLiveData<CameraState> c() {
        return state;
    }

    @Override
    public boolean u(FocusMeteringAction action) {
        for (MeteringPoint point : action.points) {
            if (point.a < 0 || point.a > 1 || point.b < 0 || point.b > 1) {
                return false;
            }
        }
        return maxRegions(action.flags, 1, CameraCharacteristics.CONTROL_MAX_REGIONS_AF)
                || maxRegions(action.flags, 2, CameraCharacteristics.CONTROL_MAX_REGIONS_AE)
                || maxRegions(action.flags, 4, CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
    }

    /** Whether the action meters in this mode and the camera takes regions for it. */
    public boolean maxRegions(int flags, int mode, CameraCharacteristics.Key<Integer> key) {
        Integer regions = cc.get(key);
        return (flags & mode) != 0 && regions != null && regions > 0;
    }

    /** Whether the camera is open (bound and started). */
    public boolean isOpen() {
        CameraState s = state.getValue();
        return s instanceof e_2 && ((e_2) s).a == x_2.OPEN;
    }
}
