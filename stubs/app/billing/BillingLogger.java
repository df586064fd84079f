// Stand-in for OpenIAP's logger (not served): writes an info line under the given tag.
package app.billing;

import android.util.Log;

public final class BillingLogger {
    private BillingLogger() {
    }

    public static void log(String message, String tag) {
        Log.i(tag, message);
    }
}
