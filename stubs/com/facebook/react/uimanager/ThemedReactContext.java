// Stand-in for React Native's ThemedReactContext. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.bridge.ReactContext;

/** The context native views are created with. */
public class ThemedReactContext extends ReactContext {
    public ThemedReactContext(Context base) {
        super(base);
    }

    /** No surface is rendered, so there is no surface id. */
    public int getSurfaceId() {
        return -1;
    }
}
