// Stand-in for React Native's ViewManager. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.uimanager;

import android.view.View;

/** Creates and updates one kind of native view, registered under {@link #getName()}. */
public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
