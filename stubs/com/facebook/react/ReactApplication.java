// Stand-in for React Native's ReactApplication. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react;

/** Implemented by the Application that owns the React host. */
public interface ReactApplication {
    ReactHost getReactHost();
}
