// Stand-in for React Native's WritableArray. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

/** An array built on the native side for JS. Numbers are stored as Double. */
public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushBoolean(boolean value);

    void pushNull();

    void pushMap(ReadableMap value);

    void pushArray(ReadableArray value);
}
