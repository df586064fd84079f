// Stand-in for the component registry of an unidentified chat library (origin unknown): components by key.
package app.registry;

import java.util.HashMap;
import java.util.Map;

public class ComponentRegistry {
    public static final Object MESSAGE_SENDER_KEY = new Object();
    private final Map<Object, Object> components = new HashMap<>();

    public Object getComponent(Object key) {
        return components.get(key);
    }

    public void register(Object key, Object component) {
        components.put(key, component);
    }
}
