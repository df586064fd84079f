// Stand-in for React Native's ComponentFactory. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.fabric;

/** Holds the Fabric components; here it only records whether the defaults were registered. */
public class ComponentFactory {
    private volatile boolean registered;

    public ComponentFactory() {
    }

    public boolean isRegistered() {
        return registered;
    }

    /** Called by DefaultComponentsRegistry.register. */
    public void markRegistered() {
        registered = true;
    }
}
