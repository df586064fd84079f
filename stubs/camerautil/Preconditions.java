// Stand-in for CameraX's precondition and main-thread helpers (not served), under the name the code uses.
package camerautil;

import android.os.Handler;
import android.os.Looper;
import androidx.core.os.HandlerCompat;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkArgument(Object message, boolean ok) {
        if (!ok) throw new IllegalArgumentException(String.valueOf(message));
    }

    /** An async handler on the main thread. */
    public static Handler getExecutor() {
        return HandlerCompat.createAsync(Looper.getMainLooper());
    }
}
