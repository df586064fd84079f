// Stand-in for WorkManager's SerialExecutorImpl (an internal of the served library): runs its tasks one
// after another on the backing executor.
package serial;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import runner.ReactiveTask;

public class ReentrantRunner implements Executor {
    private final Executor backing;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Object lock = new Object();
    private Runnable active;

    public ReentrantRunner(Executor backing) {
        this.backing = backing;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            tasks.add(new ReactiveTask(this, 25, command));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public void scheduleNext() {
        synchronized (lock) {
            active = tasks.poll();
            if (active != null) {
                backing.execute(active);
            }
        }
    }
}
