// Stand-in for androidx.credentials' merged runnable that delivers an outcome on the caller's executor:
// kind 0 hands on an error, kind 1 a result.
package app.auth.play;

import app.callbacks.CompletionListener;

public final class ListenerRunnable implements Runnable {
    private final CompletionListener listener;
    private final int kind;
    private final Object arg;

    public ListenerRunnable(CompletionListener listener, int kind, Object arg) {
        this.listener = listener;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 0) {
            listener.onError(arg);
        } else {
            listener.onResult(arg);
        }
    }
}
