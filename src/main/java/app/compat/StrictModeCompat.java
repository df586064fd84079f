/*
 * Adds permission for unsafe intent launches to a StrictMode VM policy builder and returns that
 * builder.
 */
package app.compat;

import android.os.StrictMode;

public abstract class StrictModeCompat {
    public static StrictMode.VmPolicy.Builder allowUnsafeIntentLaunch(StrictMode.VmPolicy.Builder builder) {
        return builder.permitUnsafeIntentLaunch();
    }
}
