// Stand-in for React Native's ThemedReactContext (obfuscated name N_2, kept). The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.uimanager;

import android.content.Context;

/** ThemedReactContext under the obfuscated name the code uses. */
public class N_2 extends ThemedReactContext {
    public N_2(Context base) {
        super(base);
    }
}
