// Stand-in for React Native's ReactHost. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import com.facebook.react.bridge.ReactContext;

/** The React host. All calls are synchronous here; real React Native returns tasks. */
public interface ReactHost {
    void start();

    /** The context created by {@link #start()}; null before it. */
    ReactContext getCurrentReactContext();

    void onHostResume(Activity activity);

    void onHostPause(Activity activity);

    void onHostDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void destroy();
}
