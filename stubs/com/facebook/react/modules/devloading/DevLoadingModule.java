// Stand-in for React Native's DevLoadingModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.modules.devloading;

import android.widget.Toast;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** The dev loading banner module; the banner is shown as a toast. */
public class DevLoadingModule extends ReactContextBaseJavaModule {
    /** The message last shown, for tests. */
    public volatile String lastMessage;

    public DevLoadingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DevLoadingView";
    }

    /** Shows the message; the colours and dismiss button have no toast equivalent. */
    public static void a(DevLoadingModule m, String message, Double color,
            Double backgroundColor, Boolean dismissButton) {
        m.lastMessage = message;
        Toast.makeText(m.getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
