/*
 * Event object holding a name and a WritableMap payload, both set once in the constructor and
 * returned unchanged by the two overrides. The id and surfaceId go straight to the f_2
 * constructor.
 */
package app.events;

import com.facebook.react.bridge.WritableMap;

import q5.f_2;

public final class NativeEvent extends f_2 {
    public final WritableMap eventData;
    public final String eventName;

    public NativeEvent(int id, int surfaceId, String eventName, WritableMap eventData) {
        super(id, surfaceId);
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override // q5.f_2
    public final String getEventName() {
        return this.eventName;
    }

    @Override // q5.f_2
    public final WritableMap getEventData() {
        return this.eventData;
    }
}
