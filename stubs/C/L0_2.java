// Stand-in for CameraX's SurfaceRequest.Result (not served): 0 surface used, 1 request cancelled.
package C;

import android.view.Surface;

public class L0_2 {
    public final int code;
    public final Surface surface;

    public L0_2(int code, Surface surface) {
        this.code = code;
        this.surface = surface;
    }
}
