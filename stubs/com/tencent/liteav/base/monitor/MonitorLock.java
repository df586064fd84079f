// Stand-in for the LiteAV SDK's MonitorLock (not served): one lock object per key.
package com.tencent.liteav.base.monitor;

import java.util.concurrent.ConcurrentHashMap;

public class MonitorLock {
    private final ConcurrentHashMap<String, Object> locks = new ConcurrentHashMap<>();

    public Object get(String key) {
        return locks.computeIfAbsent(key, k -> new Object());
    }
}
