// Plain stand-in for emoji2's font-provider metadata loader: the font program behind the provider is not
// on this machine, so every load reports failure on the loader's executor.
package R0;

import java.util.concurrent.Executor;

public class r_2 implements j_2 {
    public final Object d = new Object();
    public Executor f;
    public final String authority;

    public r_2(String authority) {
        this.authority = authority;
    }

    @Override
    public void F(m_2 callback) {
        Executor executor;
        synchronized (d) {
            executor = f;
        }
        executor.execute(() -> callback.a(new RuntimeException("font provider " + authority + " unavailable")));
    }
}
