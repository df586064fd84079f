// Stand-in for androidx.credentials' merged runnable of kind 29: hands the error held in the reference to
// the listener on the caller's executor.
package app.tasks;

import app.callbacks.CompletionListener;
import kotlin.jvm.internal.Ref;

public final class TaskRunnable implements Runnable {
    private final CompletionListener listener;
    private final int kind;
    private final Ref.ObjectRef<?> ref;

    public TaskRunnable(CompletionListener listener, int kind, Ref.ObjectRef<?> ref) {
        this.listener = listener;
        this.kind = kind;
        this.ref = ref;
    }

    @Override
    public void run() {
        listener.onError(ref.element);
    }
}
