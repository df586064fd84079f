// Stand-in for CameraX's CallbackToFutureAdapter.getFuture (not served), under the name the code uses.
package util;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import tasks.FlowTask;

public final class FutureUtils {
    private FutureUtils() {
    }

    public static ListenableFuture callAsFuture(FlowTask task) {
        SettableFuture<Object> future = SettableFuture.create();
        task.complete(future);
        return future;
    }
}
