// Stand-in for CameraX's SurfaceOutput (not served), under the name the code uses.
package processing;

import java.util.concurrent.atomic.AtomicBoolean;

public class Frame {
    public final AtomicBoolean closed = new AtomicBoolean(false);

    public void close() {
        closed.set(true);
    }
}
