// Stand-in for the LiteAV SDK's PlatformContext (SDK host; not served): runs tasks on one looper.
package com.tencent.liteav.base.util;

import android.os.Handler;
import android.os.Looper;

public class PlatformContext {
    private final Handler handler;

    public PlatformContext(Looper looper) {
        handler = new Handler(looper);
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
