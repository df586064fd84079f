// Stand-in for a CameraX surface request (not served): the requested resolution.
package camera;

import android.util.Size;

public class PendingSurface {
    public final Size resolution;

    public PendingSurface(Size resolution) {
        this.resolution = resolution;
    }
}
