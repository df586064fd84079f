// Stand-in for React Native's EventDispatcher. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.uimanager.events;

/** Delivers UI events to JS; tests implement it to record them. */
public interface EventDispatcher {
    void dispatchEvent(Event event);
}
