// Stand-in for CameraX's FutureChain (not served): a ListenableFuture mirroring a delegate, with the
// completer that its resolver keeps.
package J;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Only mirrors its delegate; CameraX's FutureChain also offers transform and transformAsync for
 * chaining.
 */
public class d_2 implements ListenableFuture<Object> {
    private final ListenableFuture<?> delegate;
    /** The completer handed to the chain's resolver; set once. */
    public CallbackToFutureAdapter.Completer<Object> b;

    public d_2(ListenableFuture<?> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        delegate.addListener(listener, executor);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return delegate.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }
}
