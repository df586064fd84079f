// Stand-in for React Native's ReactContextBaseJavaModule. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

/** Base class of the Java native modules; keeps the application context it was made with. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    public final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    @Override
    public abstract String getName();

    /** The base module has no set-up of its own; subclasses override this as needed. */
    @Override
    public void initialize() {
    }

    /** The base module holds no resources to release; subclasses override this as needed. */
    @Override
    public void invalidate() {
    }
}
