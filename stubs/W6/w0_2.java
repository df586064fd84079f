// Stand-in for CameraX's Threads helper (not served).
package W6;

import android.os.Looper;

public final class w0_2 {
    private w0_2() {
    }

    /** Whether the caller is on the main thread. */
    public static boolean b() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
