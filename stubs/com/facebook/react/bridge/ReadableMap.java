// Stand-in for React Native's ReadableMap. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import java.util.HashMap;

/** A map passed from JS. Numbers are doubles, as JS has one number type. */
public interface ReadableMap {
    boolean hasKey(String name);

    /** True for a missing key or a null value. */
    boolean isNull(String name);

    /** Null when the key is missing or the value is null. */
    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    /** Deep copy: maps become HashMap, arrays ArrayList, numbers Double. */
    HashMap<String, Object> toHashMap();
}
