// Stand-in for CameraX's system time provider (not served).
package Z7;

import android.os.SystemClock;

public final class b_2 {
    /** Monotonic uptime in microseconds. */
    public static long p() {
        return SystemClock.uptimeMillis() * 1000;
    }
}
