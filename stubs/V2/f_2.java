// Stand-in for CameraX's Logger (not served): writes to android.util.Log.
package V2;

import android.util.Log;

public final class f_2 {
    private f_2() {
    }

    public static void a(String tag, String message) {
        // Unlike CameraX's Logger, this logs without first checking a minimum log level.
        Log.d(tag, message);
    }

    public static void c(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void h(String tag, String message) {
        Log.w(tag, message);
    }

    public static void h(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void g(String tag, String message) {
        Log.w(tag, message);
    }
}
