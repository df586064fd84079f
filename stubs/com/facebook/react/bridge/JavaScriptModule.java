// Stand-in for React Native's JavaScriptModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

/** Marker for interfaces whose calls would go to JS. */
public interface JavaScriptModule {
}
