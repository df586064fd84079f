// Stand-in for React Native's UIManagerHelper (internal name) and the UI host behind it: the event
// dispatcher that the host registered for a React context, and the surface of a themed context.
package app.uihelper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import java.util.Map;
import java.util.WeakHashMap;

public final class EventDispatchHelper {
    private static final Map<ReactContext, EventDispatcher> DISPATCHERS = new WeakHashMap<>();

    private EventDispatchHelper() {
    }

    /** Host hook: the dispatcher of the context's UI manager. */
    public static synchronized void register(ReactContext context, EventDispatcher dispatcher) {
        DISPATCHERS.put(context, dispatcher);
    }

    /** The context's dispatcher, or null when its UI manager has none; one per context, whatever the tag. */
    public static synchronized EventDispatcher getEventDispatcher(ReactContext context, int reactTag) {
        return DISPATCHERS.get(context);
    }

    public static int getSurfaceId(ReactContext context) {
        return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
    }
}
