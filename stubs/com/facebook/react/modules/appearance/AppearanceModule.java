// Stand-in for React Native's AppearanceModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.modules.appearance;

import android.content.res.Configuration;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** React Native's own appearance module (not the app's). */
public class AppearanceModule extends ReactContextBaseJavaModule {
    public AppearanceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "Appearance";
    }

    /** The current colour scheme, "dark" or "light", from the context's night-mode bits. */
    public static Object b(AppearanceModule m) {
        int uiMode = m.getReactApplicationContext().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                ? "dark"
                : "light";
    }
}
