// Stand-in for androidx.fragment's FragmentManager.isLoggingEnabled (not served in this form), under the
// name the code uses.
package fragments;

import android.util.Log;

public final class FragmentLog {
    private FragmentLog() {
    }

    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
