// Stand-in for React Native's Arguments. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

/** Factory for the maps and arrays handed to JS. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /**
     * Converts a Java list: null, Boolean, Integer, Long, Float, Double (as double), String, Map
     * (to a map), List (to an array), ReadableMap and ReadableArray. Other types throw.
     */
    public static WritableArray fromList(List<?> list) {
        WritableArray array = createArray();
        for (Object item : list) {
            if (item == null) {
                array.pushNull();
            } else if (item instanceof Boolean b) {
                array.pushBoolean(b);
            } else if (isNumber(item)) {
                array.pushDouble(((Number) item).doubleValue());
            } else if (item instanceof String s) {
                array.pushString(s);
            } else if (item instanceof Map<?, ?> m) {
                array.pushMap(fromMap(m));
            } else if (item instanceof List<?> l) {
                array.pushArray(fromList(l));
            } else if (item instanceof ReadableMap rm) {
                array.pushMap(rm);
            } else if (item instanceof ReadableArray ra) {
                array.pushArray(ra);
            } else {
                throw new IllegalArgumentException("Unknown value type " + item.getClass());
            }
        }
        return array;
    }

    private static boolean isNumber(Object value) {
        return value instanceof Integer || value instanceof Long
                || value instanceof Float || value instanceof Double;
    }

    private static WritableMap fromMap(Map<?, ?> source) {
        WritableMap map = createMap();
        for (Map.Entry<?, ?> entry : source.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value == null) {
                map.putNull(key);
            } else if (value instanceof Boolean b) {
                map.putBoolean(key, b);
            } else if (isNumber(value)) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String s) {
                map.putString(key, s);
            } else if (value instanceof Map<?, ?> m) {
                map.putMap(key, fromMap(m));
            } else if (value instanceof List<?> l) {
                map.putArray(key, fromList(l));
            } else if (value instanceof ReadableMap rm) {
                map.putMap(key, rm);
            } else if (value instanceof ReadableArray ra) {
                map.putArray(key, ra);
            } else {
                throw new IllegalArgumentException("Unknown value type " + value.getClass());
            }
        }
        return map;
    }
}
