// Stand-in for CameraX's ProcessCameraProvider (device host; not served): the process-wide list of the
// cameras the host's CameraManager lists, and the binding of a preview to one of them for a lifecycle:
// started, the camera opens and the preview asks for its Surface; destroyed or unbound, it closes.
package W;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import C.Camera;
import C.CameraInfo;
import C.CameraSelector;
import C.Preview;
import C.e_2;
import C.x_2;
import v.Camera2CameraControlImpl;
import v.Camera2CameraInfoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessCameraProvider {
    /** The camera repository and use-case lifecycle. */
    public static class Repository {
        public final List<Camera> cameras = new CopyOnWriteArrayList<>();

        /** unbindAll */
        public void i() {
            for (Camera camera : cameras) {
                if (camera.preview != null) {
                    close(camera);
                }
            }
        }

        /** getCameraInfos */
        public List<CameraInfo> a() {
            List<CameraInfo> infos = new ArrayList<>();
            for (Camera camera : cameras) {
                infos.add(camera.d());
            }
            return infos;
        }
    }

    public static final ProcessCameraProvider b = new ProcessCameraProvider();

    public final Repository a = new Repository();

    /** Reads the host's cameras; a camera listed as before keeps its object. */
    public synchronized void refresh(Context context) throws CameraAccessException {
        CameraManager manager = context.getSystemService(CameraManager.class);
        List<Camera> listed = new ArrayList<>();
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics cc = manager.getCameraCharacteristics(id);
            Camera known = null;
            for (Camera camera : a.cameras) {
                Camera2CameraInfoImpl info = (Camera2CameraInfoImpl) camera.d();
                if (info.cameraId.equals(id) && info.cc == cc) {
                    known = camera;
                }
            }
            if (known == null) {
                Camera2CameraInfoImpl info = new Camera2CameraInfoImpl(id, cc);
                known = new Camera(new Camera2CameraControlImpl(info), info);
            }
            listed.add(known);
        }
        if (!listed.equals(a.cameras)) {
            a.cameras.clear();
            a.cameras.addAll(listed);
        }
    }

    /** bindToLifecycle */
    public Camera b(LifecycleOwner owner, CameraSelector selector, Preview... useCases) {
        // There is no main-thread check here, unlike CameraX, which throws when bindToLifecycle is
        // called off the main thread.
        List<CameraInfo> found = selector.a(a.a());
        if (found.isEmpty()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        Camera camera = null;
        for (Camera c : a.cameras) {
            if (c.d() == found.get(0)) {
                camera = c;
            }
        }
        final Camera bound = camera;
        // Only the first use case is bound, while CameraX's bindToLifecycle binds every use case
        // passed.
        final Preview preview = useCases[0];
        bound.preview = preview;
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (bound.preview != preview) {
                return;
            }
            if (event == Lifecycle.Event.ON_START) {
                Camera2CameraInfoImpl info = (Camera2CameraInfoImpl) bound.d();
                info.c().setValue(new e_2(x_2.OPEN, null));
                ((Camera2CameraControlImpl) bound.b()).putOptions(preview.config);
                preview.open(info);
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                close(bound);
            }
        });
        return bound;
    }

    static void close(Camera camera) {
        if (camera.preview.request != null) {
            camera.preview.request.detach();
        }
        camera.preview = null;
        ((Camera2CameraInfoImpl) camera.d()).c().setValue(new e_2(x_2.CLOSED, null));
    }
}
