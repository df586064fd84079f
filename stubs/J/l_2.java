// Stand-in for CameraX's Futures helper (not served), over Guava's Futures.
package J;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.Executor;

/**
 * Keeps two helpers only; CameraX's Futures class also has immediateFuture, transform and others.
 */
public final class l_2 {
    private l_2() {
    }

    @SuppressWarnings("unchecked")
    public static void a(ListenableFuture<?> future, c_2 callback, Executor executor) {
        Futures.addCallback((ListenableFuture<Object>) future, new FutureCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.d(result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.y(t);
            }
        }, executor);
    }

    public static ListenableFuture<?> f(ListenableFuture<?> future) {
        return Futures.nonCancellationPropagating(future);
    }
}
