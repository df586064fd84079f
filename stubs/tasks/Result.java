// Stand-in for bolts' Task (inside React Native, not served): an outcome and the continuations that wait for it.
package tasks;

import java.util.ArrayList;
import java.util.List;

public class Result {
    public final Object lock = new Object();
    public boolean complete;
    public boolean cancelled;
    public Object result;
    private Exception error;
    public final List<Completion> continuations = new ArrayList<>();

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    public void setResult(Object value) {
        finish(value, null, false);
    }

    public void setError(Exception e) {
        finish(null, e, false);
    }

    public void setCancelled() {
        finish(null, null, true);
    }

    /**
     * Unlike bolts' Task, finishing here wakes no thread waiting on lock, since nothing calls
     * lock.notifyAll.
     */
    private void finish(Object value, Exception e, boolean cancel) {
        List<Completion> waiting;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Cannot set the result of a completed task.");
            }
            complete = true;
            result = value;
            error = e;
            cancelled = cancel;
            waiting = new ArrayList<>(continuations);
            continuations.clear();
        }
        for (Completion c : waiting) {
            c.onComplete(this);
        }
    }
}
