// Stand-in for a CameraX surface consumer (not served).
package codec;

import android.view.Surface;

public interface SurfaceHolder {
    void setSurface(Surface surface);
}
