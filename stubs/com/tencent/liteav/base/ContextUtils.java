// Stand-in for the LiteAV SDK's ContextUtils (SDK host; not served): the application context the SDK's
// init hands in.
package com.tencent.liteav.base;

import android.content.Context;

public final class ContextUtils {
    private static volatile Context applicationContext;

    private ContextUtils() {
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void initApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
