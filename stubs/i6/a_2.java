// Plain stand-in for Google datatransport's DefaultScheduler (the transport host is not rebuilt): its
// registered backends, its guard, and the events it has persisted for upload.
package i6;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class a_2 {
    public static final Logger f = Logger.getLogger("DefaultScheduler");
    public final Backends c = new Backends();
    /** Guard (a k6.h_2). */
    public final Object e;
    /** Persisted (context, event) pairs. */
    public final List<Object[]> stored = new ArrayList<>();

    public a_2(k6.h_2 guard) {
        this.e = guard;
    }

    public static class Backends {
        public final Map<String, b6.b_2> backends = new HashMap<>();

        public Object a(String name) {
            return backends.get(name);
        }
    }
}
