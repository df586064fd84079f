// Stand-in for CameraX's VideoEncoderSession (not served). States are R8-unboxed enum values, ordinal + 1:
// 1 NOT_INITIALIZED, 2 INITIALIZING, 3 PENDING_RELEASE, 4 READY, 5 RELEASED.
package O;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;

public class h_2 {
    public int c = 1;
    public C.N0_2 h;
    public ListenableFuture<Object> k;
    public ListenableFuture<Object> m;
    public final Object encoderFactory;
    /** Sequential executor. */
    public final Executor e;
    public final Object mainExecutor;
    public CallbackToFutureAdapter.Completer<Object> released;
    public CallbackToFutureAdapter.Completer<Object> readyToRelease;
    public Object encoder;

    public h_2(Object encoderFactory, Executor sequential, Object mainExecutor) {
        this.encoderFactory = encoderFactory;
        this.e = sequential;
        this.mainExecutor = mainExecutor;
    }

    /** Terminates now: releases the encoder and marks the session released. */
    public void l() {
        if (encoder instanceof e0.z_2) {
            ((e0.z_2) encoder).f();
        }
        c = 5;
        if (released != null) {
            released.set(null);
        }
    }

    @Override
    public String toString() {
        return "VideoEncoderSession@" + Integer.toHexString(hashCode());
    }
}
