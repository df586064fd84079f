// Stand-in for React Native's DefaultComponentsRegistry. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.defaults;

import com.facebook.react.fabric.ComponentFactory;

/** Registers the default components with a component factory. */
public final class DefaultComponentsRegistry {
    private DefaultComponentsRegistry() {
    }

    public static void register(ComponentFactory componentFactory) {
        componentFactory.markRegistered();
    }
}
