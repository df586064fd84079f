// Stand-in for CameraX's CameraControlInternal (not served).
package E;

import C.FocusMeteringAction;
import C.FocusMeteringResult;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Declares only six of CameraX's CameraControlInternal methods; the real interface also declares
 * others, such as setFlashMode.
 */
public interface CameraControlInternal {
    /** getImplementation */
    CameraControlInternal b();

    /** cancelFocusAndMetering */
    ListenableFuture<Void> h();

    /** setExposureCompensationIndex */
    ListenableFuture<Integer> p(int index);

    /** enableTorch */
    ListenableFuture<Void> m(boolean torch);

    /** setZoomRatio */
    ListenableFuture<Void> i(float ratio);

    /** startFocusAndMetering */
    ListenableFuture<FocusMeteringResult> f(FocusMeteringAction action);
}
