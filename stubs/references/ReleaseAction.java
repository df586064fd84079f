// Stand-in for Fresco's CloseableReference (not served in this form), under the name the code uses:
// releases its value once.
package references;

public class ReleaseAction {
    public boolean closed;
    private final AutoCloseable value;

    public ReleaseAction(AutoCloseable value) {
        this.value = value;
    }

    public static void execute(ReleaseAction action) {
        if (action != null) action.close();
    }

    public synchronized void close() {
        if (closed) return;
        closed = true;
        try {
            if (value != null) value.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
