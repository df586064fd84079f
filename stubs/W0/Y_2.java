// Stand-in (origin not in the tree): an operation that its cancel listener cancels.
package W0;

import java.util.concurrent.Future;

public class Y_2 {
    private final Future<?> operation;
    public boolean cancelled;

    public Y_2(Future<?> operation) {
        this.operation = operation;
    }

    /** Cancels the operation and marks it cancelled. */
    public void a() {
        operation.cancel(true);
        cancelled = true;
    }
}
