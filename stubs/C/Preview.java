// Stand-in for CameraX's Preview use case (device; not served): when its camera opens it asks its
// SurfaceProvider, on the main looper, for a Surface of the target resolution the camera can output.
package C;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import E.OptionsBundle;
import E.j0_2;
import v.Camera2CameraInfoImpl;

public class Preview {
    public final OptionsBundle config;
    public SurfaceRequest request;
    private SurfaceProvider provider;

    public Preview(OptionsBundle config) {
        this.config = config;
    }

    /** setSurfaceProvider */
    public void I(SurfaceProvider p) {
        provider = p;
        if (request != null && request.surface == null && !request.notProvided && !request.cancelled) {
            post(request);
        }
    }

    /** The camera opened: issue a surface request. */
    public void open(Camera2CameraInfoImpl info) {
        Size target = (Size) config.get(j0_2.n0);
        StreamConfigurationMap map = info.b.a(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        Size size = target;
        if (sizes != null && sizes.length > 0 && target != null) {
            long area = (long) target.getWidth() * target.getHeight();
            size = sizes[0];
            for (Size s : sizes) {
                if (s.equals(target)) {
                    size = s;
                    break;
                }
                if (Math.abs((long) s.getWidth() * s.getHeight() - area)
                        < Math.abs((long) size.getWidth() * size.getHeight() - area)) {
                    size = s;
                }
            }
        }
        request = new SurfaceRequest(size);
        if (provider != null) {
            post(request);
        }
    }

    private void post(SurfaceRequest r) {
        final SurfaceProvider p = provider;
        new Handler(Looper.getMainLooper()).post(() -> p.onSurfaceRequested(r));
    }
}
