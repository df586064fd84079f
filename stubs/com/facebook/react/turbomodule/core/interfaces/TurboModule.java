// Stand-in for React Native's TurboModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.turbomodule.core.interfaces;

/** Marker for modules of the new architecture. */
public interface TurboModule {
}
