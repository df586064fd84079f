// Stand-in for Fresco's counting memory cache (not served in this form), under the name the code uses:
// keeps evictable entries up to a limit and closes the values it lets go.
package pool;

import java.util.Iterator;
import references.ReleaseAction;
import tasks.EntryCache;

public class ReferencePool {
    public final EntryCache cache = new EntryCache();
    /** The evictable-entry limit; a change takes effect at the next flushPending. */
    public int maxEvictable;
    private int appliedMax;

    public ReferencePool(int maxEvictable) {
        this.maxEvictable = maxEvictable;
        this.appliedMax = maxEvictable;
    }

    /** The value to close: the entry's value once it is released and no longer referenced. */
    public synchronized ReleaseAction releaseEntry(PoolEntry e) {
        if (!e.released || e.refCount != 0) return null;
        ReleaseAction value = e.value;
        e.value = null;
        return value;
    }

    public synchronized void flushPending() {
        appliedMax = maxEvictable;
    }

    /** Removes the oldest evictable entries above the limit and closes their values. */
    public void drainPending() {
        while (true) {
            ReleaseAction value;
            synchronized (this) {
                if (cache.entries.size() <= appliedMax) return;
                Iterator<PoolEntry> oldest = cache.entries.values().iterator();
                PoolEntry e = oldest.next();
                oldest.remove();
                e.released = true;
                value = releaseEntry(e);
            }
            ReleaseAction.execute(value);
        }
    }
}
