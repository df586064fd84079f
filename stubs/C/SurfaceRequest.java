// Stand-in for CameraX's SurfaceRequest (device; not served): a camera's request for an output Surface
// of one resolution. The Surface provided is held until the camera detaches the preview, which reports
// its result to the provider's listener.
package C;

import android.view.Surface;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public class SurfaceRequest {
    /** getResolution */
    public final android.util.Size b;
    public Surface surface;
    public boolean notProvided;
    public boolean cancelled;
    public L0_2 result;
    private Executor executor;
    private Consumer<L0_2> listener;

    public SurfaceRequest(android.util.Size resolution) {
        b = resolution;
    }

    /** willNotProvideSurface */
    public boolean d() {
        if (surface != null || notProvided || cancelled) {
            return false;
        }
        notProvided = true;
        return true;
    }

    /** provideSurface */
    public void b(Surface s, Executor e, Consumer<L0_2> l) {
        surface = s;
        executor = e;
        listener = l;
        if (cancelled) {
            report(1);
        }
    }

    /** The camera lets go of the preview: a provided Surface is done with, a pending request is cancelled. */
    public void detach() {
        if (surface != null) {
            report(0);
        } else {
            cancelled = true;
        }
    }

    private void report(int code) {
        final L0_2 r = result = new L0_2(code, surface);
        final Consumer<L0_2> l = listener;
        executor.execute(() -> l.accept(r));
    }
}
