/*
 * Registers a broadcast receiver through ContextCompat with the caller's broadcast permission and
 * export flags; no Handler is passed, so onReceive runs on the main thread.
 */
package app.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

public final class ReceiverRegistrar {

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, int flags) {
        return ContextCompat.registerReceiver(context, receiver, filter, broadcastPermission, null, flags);
    }
}
