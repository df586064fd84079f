/*
 * Returns the owning UploadSession's cancelled flag as a Boolean on each call; every kind reads
 * the same flag fresh each time.
 */
package app.upload;

import kotlin.jvm.functions.Function0;

public final class CancelFlagSupplier implements Function0 {

    public final int kind;
    public final UploadSession owner;

    public CancelFlagSupplier(UploadSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return Boolean.valueOf(owner.cancelled.get());
            default: return Boolean.valueOf(owner.cancelled.get());
        }
    }
}
