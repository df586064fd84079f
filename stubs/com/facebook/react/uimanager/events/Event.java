// Stand-in for React Native's Event. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

/** A UI event for JS, addressed to one view of one surface. */
public abstract class Event {
    private final int surfaceId;
    private final int viewTag;

    protected Event(int surfaceId, int viewTag) {
        this.surfaceId = surfaceId;
        this.viewTag = viewTag;
    }

    public int getSurfaceId() {
        return surfaceId;
    }

    public int getViewTag() {
        return viewTag;
    }

    public abstract String getEventName();

    /** The payload; none unless a subclass supplies one. */
    public WritableMap getEventData() {
        return null;
    }
}
