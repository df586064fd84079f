// Stand-in for React Native's RootView. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.uimanager;

import android.view.MotionEvent;
import android.view.View;

/** A React root view, told when a child view takes over a touch gesture. */
public interface RootView {
    void onChildStartedNativeGesture(View childView, MotionEvent event);

    void onChildEndedNativeGesture(View childView, MotionEvent event);
}
