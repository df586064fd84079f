// Stand-in for CameraX's SequentialExecutor (not served): runs tasks one at a time, in order, on a delegate.
package I;

import com.google.common.util.concurrent.MoreExecutors;
import java.util.concurrent.Executor;

public class j_2 implements Executor {
    private final Executor sequential;

    public j_2(Executor delegate) {
        this.sequential = MoreExecutors.newSequentialExecutor(delegate);
    }

    @Override
    public void execute(Runnable task) {
        sequential.execute(task);
    }
}
