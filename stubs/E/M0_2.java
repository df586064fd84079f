// Stand-in for a CameraX surface edge (not served): its update listeners, kept in two collections.
package E;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class M0_2 {
    public final Listeners b = new Listeners();
    public final Set<Object> e = new HashSet<>();

    public static class Listeners {
        public final ArrayList<Object> f = new ArrayList<>();
    }
}
