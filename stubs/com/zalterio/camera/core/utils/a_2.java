// Stand-in: an API-31 outline of an unserved camera library (com.zalterio.camera), as the app's
// notification factories call it. Only the called member.
package com.zalterio.camera.core.utils;

import android.app.Notification;

public final class a_2 {
    private a_2() {}

    /** Shows the foreground-service notification at once instead of after the platform's delay. */
    public static Notification.Builder k(Notification.Builder builder) {
        return builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
