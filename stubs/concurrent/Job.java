// Stand-in for androidx.concurrent's Completer as CameraX's ExposureControl uses it (not served), over a
// Guava SettableFuture.
package concurrent;

import com.google.common.util.concurrent.SettableFuture;

public class Job {
    public final SettableFuture<Object> future = SettableFuture.create();

    public boolean cancel(Throwable t) {
        return future.setException(t);
    }
}
