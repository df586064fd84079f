// Stand-in for React Native's merged UI event (internal name): kind 3 is a view's "topClick", with an
// empty payload.
package app.events;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;

public final class UiEvent extends Event {
    public final int kind;

    public UiEvent(int surfaceId, int viewTag, int kind) {
        super(surfaceId, viewTag);
        this.kind = kind;
    }

    @Override
    public String getEventName() {
        if (kind == 3) {
            return "topClick";
        }
        throw new IllegalStateException("event kind " + kind);
    }

    @Override
    public WritableMap getEventData() {
        return Arguments.createMap();
    }
}
