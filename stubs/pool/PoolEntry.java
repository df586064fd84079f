// Stand-in for Fresco's CountingMemoryCache.Entry (not served in this form), under the name the code uses.
package pool;

import references.ReleaseAction;

public class PoolEntry {
    public final Object key;
    /** The client count. */
    public int refCount;
    /** Orphan: no longer in the cache. */
    public boolean released;
    public ReleaseAction value;

    public PoolEntry(Object key, ReleaseAction value) {
        this.key = key;
        this.value = value;
    }
}
