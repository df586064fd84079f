// Stand-in for CameraX's SurfaceProcessor wrapper (not served), under the name the code uses: runs work on
// its executor while open and keeps the outputs registered with it.
package processing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloseGate {
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final List<Frame> outputs = new CopyOnWriteArrayList<>();
    private final Executor executor;

    public CloseGate(Executor executor) {
        this.executor = executor;
    }

    /** On the gate's executor runs task if still open, else onClosed; a rejected post runs onClosed. */
    public void whenOpen(Runnable task, Runnable onClosed) {
        try {
            executor.execute(() -> {
                if (closed.get()) onClosed.run();
                else task.run();
            });
        } catch (RejectedExecutionException e) {
            onClosed.run();
        }
    }
}
