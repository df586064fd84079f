// Stand-in for a CameraX preview binding (not served): the pending request, its callback and the current
// output surface.
package preview;

import android.view.Surface;

public class Binding {
    public camera.PendingSurface request;
    public Object requestCallback;
    public Output output;

    public static class Output {
        public Surface surface;
        public boolean disposed;

        public void dispose() {
            disposed = true;
            if (surface != null) {
                surface.release();
            }
        }
    }
}
