// Stand-in for CameraX's ProcessCameraProvider.getInstance (not served): reads the host's cameras and
// answers with the process-wide provider.
package W6;

import android.content.Context;

import com.google.common.util.concurrent.Futures;

import J.d_2;
import W.ProcessCameraProvider;

public final class Q5_2 {
    private Q5_2() {
    }

    public static d_2 a(Context ctx) {
        try {
            ProcessCameraProvider.b.refresh(ctx);
        } catch (Exception e) {
            return new d_2(Futures.immediateFailedFuture(e));
        }
        return new d_2(Futures.immediateFuture(ProcessCameraProvider.b));
    }
}
