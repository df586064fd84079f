// Stand-in for React Native's PreparedLayout. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.views.text;

/** A laid-out text; d holds the react tag of each fragment, by fragment index. */
public class PreparedLayout {
    public int[] d;
}
