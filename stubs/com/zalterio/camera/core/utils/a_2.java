// Stand-in for a camera library's notification helper (obfuscated name kept; not served here): shows a
// foreground-service notification at once, which needs API 31.
package com.zalterio.camera.core.utils;

import android.app.Notification;

public final class a_2 {
    private a_2() {
    }

    public static Notification.Builder k(Notification.Builder builder) {
        return builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
