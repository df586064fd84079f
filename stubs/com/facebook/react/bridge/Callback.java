// Stand-in for React Native's Callback. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

/** A JS callback; tests implement it to record the arguments. */
public interface Callback {
    void invoke(Object... args);
}
