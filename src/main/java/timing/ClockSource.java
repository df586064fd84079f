package timing;

import kotlin.jvm.functions.Function0;

/**
 * Clock supplier chosen by kind. Kind 6 is the wall clock in epoch milliseconds, which the audio
 * arbiter stamps its transitions with.
 */
public final class ClockSource implements Function0<Long> {

    public final int kind;

    public ClockSource(int kind) {
        this.kind = kind;
    }

    @Override
    public final Long invoke() {
        if (this.kind == 6) {
            return System.currentTimeMillis();
        }
        throw new IllegalStateException("unknown clock kind " + this.kind);
    }
}
