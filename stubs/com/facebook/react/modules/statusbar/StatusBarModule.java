// Stand-in for React Native's StatusBarModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.modules.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/** The status bar module; only its set-style step is present. */
public final class StatusBarModule {
    private StatusBarModule() {
    }

    /** "dark-content" turns on light-status-bar (dark icons); any other style turns it off. */
    @SuppressWarnings("deprecation")
    public static void b(Activity activity, String style) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if ("dark-content".equals(style)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
