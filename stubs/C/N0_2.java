// Stand-in for CameraX's SurfaceRequest (not served): a requested size, serviced once a surface is provided
// or refused; j completes its "invalidated" future.
package C;

import android.util.Size;
import android.view.Surface;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;

public class N0_2 {
    public final Size b;
    public CallbackToFutureAdapter.Completer<Object> j;
    public final ListenableFuture<Object> invalidated = CallbackToFutureAdapter.getFuture(c -> {
        j = c;
        return "SurfaceRequest-invalidated";
    });
    public Surface surface;
    private boolean serviced;

    public N0_2(Size size) {
        this.b = size;
    }

    /** isServiced. */
    public synchronized boolean a() {
        return serviced;
    }

    /** willNotProvideSurface: true if the request was still pending. */
    public synchronized boolean d() {
        boolean pending = !serviced;
        serviced = true;
        return pending;
    }

    public synchronized void provide(Surface s) {
        surface = s;
        serviced = true;
    }
}
