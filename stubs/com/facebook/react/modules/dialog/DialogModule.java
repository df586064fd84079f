// Stand-in for React Native's DialogModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.modules.dialog;

import android.os.Bundle;
import com.facebook.react.bridge.Callback;

/** The alert dialog module; only its show-alert step is present. */
public final class DialogModule {
    private DialogModule() {
    }

    /** Shows the alert described by args through the fragment helper. */
    public static void a(U4.d_2 helper, Bundle args, Callback callback) {
        helper.showNewAlert(args, callback);
    }
}
