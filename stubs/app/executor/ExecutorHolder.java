// Stand-in for an androidx library type that hands out its executor (internal, not served).
package app.executor;

import java.util.concurrent.Executor;

public interface ExecutorHolder {
    Executor executor();
}
