/*
 * Lets another thread abort a request: cancel sets the shared flag first, then disconnects
 * whatever connection is stored at that moment, catching any Throwable from the disconnect so
 * cancel itself does not throw from it.
 */
package app.upload;

import kotlin.ResultKt;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableRequest {
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public volatile HttpURLConnection connection;

    public final void cancel() {
        cancelled.set(true);
        final HttpURLConnection c = connection;
        if (c != null) {
            try {
                c.disconnect();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }
    }
}
