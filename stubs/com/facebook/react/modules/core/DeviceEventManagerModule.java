// Stand-in for React Native's DeviceEventManagerModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/** Holds the device event emitter interface; ReactContext.getJSModule records its emits. */
public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    /** Sends a named event to JS listeners. */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
