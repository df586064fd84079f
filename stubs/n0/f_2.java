// Stand-in for androidx.collection's ArraySet (a run-time-only library here), over a LinkedHashSet.
package n0;

import java.util.LinkedHashSet;

public class f_2 extends LinkedHashSet<Object> {
}
