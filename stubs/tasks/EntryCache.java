// Stand-in for Fresco's evictable-entry map (not served in this form), under the name the code uses.
package tasks;

import java.util.LinkedHashMap;
import pool.PoolEntry;

public class EntryCache {
    /** Evictable entries, oldest first. */
    public final LinkedHashMap<Object, PoolEntry> entries = new LinkedHashMap<>();

    public synchronized void evict(Object key, PoolEntry e) {
        entries.put(key, e);
    }
}
