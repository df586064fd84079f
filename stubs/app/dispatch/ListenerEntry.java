// Stand-in for CameraX's LiveDataObservable.LiveDataObserverAdapter (not served), under the name the code
// uses: hands each LiveData value to its listener on the listener's executor while it is active.
package app.dispatch;

import androidx.lifecycle.Observer;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import messages.Message;

public class ListenerEntry implements Observer<Object> {
    public final AtomicBoolean active = new AtomicBoolean(true);
    private final Executor executor;
    private final Listener listener;

    public ListenerEntry(Executor executor, Listener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onChanged(Object value) {
        executor.execute(() -> {
            if (active.get()) listener.onMessage((Message) value);
        });
    }
}
