// Stand-in for emoji2's BackgroundDefaultLoader callback wrapper (emoji2 is not served): forwards the outcome,
// then shuts the loading executor down.
package R0;

import java.util.concurrent.ThreadPoolExecutor;

public class m_2 extends W6.h5_2 {
    private final W6.h5_2 callback;
    private final ThreadPoolExecutor executor;

    public m_2(W6.h5_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void a(Throwable t) {
        try {
            callback.a(t);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onLoaded(Object repo) {
        try {
            callback.onLoaded(repo);
        } finally {
            executor.shutdown();
        }
    }
}
