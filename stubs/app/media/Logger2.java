// Stand-in for CameraX's Logger (not served), under the name the code uses: writes to android.util.Log.
package app.media;

import android.util.Log;

public final class Logger2 {
    private Logger2() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
