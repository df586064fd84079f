/*
 * Defers a BackgroundUploadModule call to whatever runs this Runnable, carrying the context and
 * React promise that call needs. The action value picks the call: 0 runs runRetainedLocalIds, and
 * every other value, negatives included, runs runQuery; either way the same promise is passed on.
 */
package app.upload;

import android.content.Context;

import com.cyvelor.BackgroundUploadModule;
import com.facebook.react.bridge.Promise;

public final class ModuleTask implements Runnable {

    public final int action;
    public final Context context;
    public final Promise promise;

    public ModuleTask(
            Context context,
            Promise promise,
            int action
    ) {
        this.action = action;
        this.context = context;
        this.promise = promise;
    }

    @Override
    public final void run() {
        // Action 0 resolves, and any other value finishes. The break keeps case 0 from also
        // running runQuery.
        switch (action) {
            case 0: {
                BackgroundUploadModule.runRetainedLocalIds(context, promise);
            }
            break;
            default: {
                BackgroundUploadModule.runQuery(context, promise);
            }
        }
    }
}
