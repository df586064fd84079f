// Stand-in for React Native's DefaultNewArchitectureEntryPoint. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.defaults;

/**
 * Turns on the new architecture. No native libraries are loaded, because none exist on the
 * test host; only the flags are set.
 */
public final class DefaultNewArchitectureEntryPoint {
    private static volatile boolean fabricEnabled;
    private static volatile boolean turboModulesEnabled;
    private static volatile boolean bridgelessEnabled;

    private DefaultNewArchitectureEntryPoint() {
    }

    public static void load() {
        fabricEnabled = true;
        turboModulesEnabled = true;
        bridgelessEnabled = true;
    }

    public static boolean getFabricEnabled() {
        return fabricEnabled;
    }

    public static boolean getBridgelessEnabled() {
        return bridgelessEnabled;
    }
}
