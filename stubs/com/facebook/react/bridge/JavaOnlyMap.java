// Stand-in for React Native's JavaOnlyMap. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A {@link WritableMap} held in Java, backed by a LinkedHashMap in insertion order. */
public class JavaOnlyMap implements WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public JavaOnlyMap() {
    }

    /** Maps become HashMap, arrays ArrayList, numbers Double; other values are kept. */
    static Object deepCopy(Object value) {
        if (value instanceof ReadableMap map) {
            return map.toHashMap();
        }
        if (value instanceof ReadableArray array) {
            return array.toArrayList();
        }
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        return value;
    }

    private Object require(String name) {
        Object value = values.get(name);
        if (value == null) {
            throw new NoSuchElementException("No value for key " + name);
        }
        return value;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return values.get(name) == null;
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) require(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) require(name)).doubleValue();
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) require(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        // Each value goes through deepCopy, so a nested map comes back as its own HashMap, a
        // nested array as an ArrayList and a number as Double, unlike React Native's JavaOnlyMap,
        // which copies only the top-level map and keeps the nested ReadableMap and ReadableArray
        // objects as they are.
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.put(entry.getKey(), deepCopy(entry.getValue()));
        }
        return copy;
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        values.put(key, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaOnlyMap map && values.equals(map.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
