/*
 * Reports the bytes sent for one part to the owning UploadSession, passing the id, the count and
 * false; every kind does the same.
 */
package app.upload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressCallback implements Function1 {

    public final int kind;
    public final UploadSession owner;
    public final int id;

    public ProgressCallback(UploadSession owner, int id, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                // The argument must be a Long, or the cast throws ClassCastException.
                long sent = ((Long) obj).longValue();
                owner.reportProgress(id, sent, false);
                return Unit.INSTANCE;
            }
            default: {
                long sent = ((Long) obj).longValue();
                owner.reportProgress(id, sent, false);
                return Unit.INSTANCE;
            }
        }
    }
}
