// Stand-in for React Native's ActivityEventListener. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Receives activity results and new intents dispatched through the React context. */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
