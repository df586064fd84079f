// Stand-in for React Native's ReadableArray. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import java.util.ArrayList;

/** An array passed from JS. Numbers are doubles. */
public interface ReadableArray {
    int size();

    boolean isNull(int index);

    String getString(int index);

    int getInt(int index);

    double getDouble(int index);

    boolean getBoolean(int index);

    ReadableMap getMap(int index);

    ReadableArray getArray(int index);

    /** Deep copy: maps become HashMap, arrays ArrayList, numbers Double. */
    ArrayList<Object> toArrayList();
}
