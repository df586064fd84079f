// Stand-in for React Native's NativeModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

/** A native module registered with the host under {@link #getName()}. */
public interface NativeModule {
    String getName();

    /** Called by the host once every module is registered. */
    void initialize();

    /** Called by the host when it is destroyed. */
    void invalidate();
}
