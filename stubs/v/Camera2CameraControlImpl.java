// Stand-in for CameraX's Camera2CameraControlImpl (device; not served): keeps what the camera was told
// (zoom ratio, exposure index, torch, focus action, capture-request options), checked against the
// camera's characteristics, and answers with Guava futures.
package v;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import C.FocusMeteringAction;
import C.FocusMeteringResult;
import C.OperationCanceledException;
import C.ZoomState;
import E.CameraControlInternal;
import E.Option;
import E.OptionsBundle;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rb.h_2;

public class Camera2CameraControlImpl implements CameraControlInternal {
    /** Camera2CameraControl: the interop control for capture-request options. */
    public class Camera2CameraControl {
        /** addCaptureRequestOptions */
        public ListenableFuture<Void> a(h_2 options) {
            if (!info.isOpen()) {
                return inactive();
            }
            putOptions((OptionsBundle) options.b);
            return Futures.immediateFuture(null);
        }
    }

    private static final String REQUEST_OPTION = "camera2.captureRequest.option.";

    private final Camera2CameraInfoImpl info;
    public final Camera2CameraControl m = new Camera2CameraControl();
    public volatile float zoomRatio = 1f;
    public volatile int exposureIndex;
    public volatile boolean torch;
    public volatile FocusMeteringAction focusAction;
    public final Map<CaptureRequest.Key<?>, Object> requestOptions = new ConcurrentHashMap<>();

    public Camera2CameraControlImpl(Camera2CameraInfoImpl info) {
        this.info = info;
    }

    /** Takes every capture-request option of a bundle into the camera's requests. */
    public void putOptions(OptionsBundle bundle) {
        for (Option option : bundle.options()) {
            if (option.id.startsWith(REQUEST_OPTION)) {
                requestOptions.put((CaptureRequest.Key<?>) option.token, bundle.get(option));
            }
        }
    }

    @Override
    public CameraControlInternal b() {
        return this;
    }

    @Override
    public ListenableFuture<Void> i(float ratio) {
        if (!info.isOpen()) {
            return inactive();
        }
        ZoomState zoom = info.y().getValue();
        if (ratio < zoom.b() || ratio > zoom.a()) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Requested zoomRatio " + ratio
                    + " is not within valid range [" + zoom.b() + " , " + zoom.a() + "]"));
        }
        // Only stores the ratio and completes at once, whereas CameraX completes this future only
        // after the camera applies the new zoom.
        zoomRatio = ratio;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Integer> p(int index) {
        if (!info.isOpen()) {
            return inactive();
        }
        Range<Integer> range = info.j().d();
        if (!range.contains(index)) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Requested ExposureCompensation "
                    + index + " is not within valid range [" + range.getLower() + ".." + range.getUpper() + "]"));
        }
        // Unlike CameraX, there is no check that exposure compensation is supported at all, and
        // the future completes at once rather than after the camera applies it.
        exposureIndex = index;
        return Futures.immediateFuture(index);
    }

    @Override
    public ListenableFuture<Void> m(boolean on) {
        if (!info.isOpen()) {
            return inactive();
        }
        if (!info.s()) {
            return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
        }
        torch = on;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<FocusMeteringResult> f(FocusMeteringAction action) {
        if (!info.isOpen()) {
            return inactive();
        }
        if (!info.u(action)) {
            return Futures.immediateFailedFuture(
                    new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported"));
        }
        // The action is only stored, so no focus or metering runs, and the result comes at once
        // instead of after the focus scan ends.
        focusAction = action;
        return Futures.immediateFuture(new FocusMeteringResult(
                info.maxRegions(action.flags, 1, CameraCharacteristics.CONTROL_MAX_REGIONS_AF)));
    }

    @Override
    public ListenableFuture<Void> h() {
        if (!info.isOpen()) {
            return inactive();
        }
        focusAction = null;
        return Futures.immediateFuture(null);
    }

    private static <T> ListenableFuture<T> inactive() {
        return Futures.immediateFailedFuture(new OperationCanceledException("Camera is not active."));
    }
}
