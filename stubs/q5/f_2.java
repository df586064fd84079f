// Stand-in for React Native's Event base under its obfuscated name: the RN Event, so that subclasses can be
// dispatched.
package q5;

import com.facebook.react.uimanager.events.Event;

public abstract class f_2 extends Event {
    protected f_2(int surfaceId, int viewTag) {
        super(surfaceId, viewTag);
    }
}
