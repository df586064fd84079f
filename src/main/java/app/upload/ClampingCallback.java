/*
 * The argument must be a Long, or the cast throws ClassCastException. With total 88, a report of
 * 100 reaches the wrapped callback as 88, while 40 passes through unchanged. Returns Unit for
 * Kotlin callers.
 */
package app.upload;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

// Forwards progress to the wrapped callback, capped at total.
public final class ClampingCallback implements Function1 {
    public final int mode;
    public final Function1 progressCallback;
    public final long total;

    public ClampingCallback(Function1 progressCallback, long total, int mode) {
        this.mode = mode;
        this.progressCallback = progressCallback;
        this.total = total;
    }

    @Override
    public Object invoke(Object o) {
        Long written = (Long) o;
        switch (mode) {
            case 0:
                progressCallback.invoke(Math.min(written, total));
                break;
            default:
                progressCallback.invoke(Math.min(written, total));
                break;
        }
        return Unit.INSTANCE;
    }
}
