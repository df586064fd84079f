// Stand-in for CameraX's SurfaceViewImplementation (not served): the SurfaceView and the callback that hands
// its surface to a surface request once it has the requested size.
package h0;

import android.graphics.Rect;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class s_2 {
    public final SurfaceView e;
    public final Callback f = new Callback(this);

    public s_2(SurfaceView view) {
        this.e = view;
    }

    public static class Callback {
        /** Requested size. */
        public Size a;
        public C.N0_2 b;
        public B1.M_2 d;
        /** Surface provided. */
        public boolean f;
        /** Skip the next request. */
        public boolean g;
        public final s_2 h;

        Callback(s_2 owner) {
            this.h = owner;
        }

        /** Cancels the previous request. */
        public void a() {
            if (b != null && !f) {
                b.d();
            }
            b = null;
        }

        /** Provides the surface when it is valid and of the requested size. */
        public boolean b() {
            SurfaceHolder holder = h.e.getHolder();
            Surface surface = holder.getSurface();
            Rect frame = holder.getSurfaceFrame();
            if (b == null || f || a == null || surface == null || !surface.isValid()
                    || frame.width() != a.getWidth() || frame.height() != a.getHeight()) {
                return false;
            }
            b.provide(surface);
            f = true;
            return true;
        }
    }
}
