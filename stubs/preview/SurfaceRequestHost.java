// Stand-in for CameraX's Preview surface-provider slot (not served).
package preview;

public class SurfaceRequestHost {
    public Listener listener;

    public interface Listener {
        void onSurfaceRequested(camera.PendingSurface request);
    }
}
