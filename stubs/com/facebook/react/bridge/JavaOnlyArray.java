// Stand-in for React Native's JavaOnlyArray. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.NoSuchElementException;

/** A {@link WritableArray} held in Java, backed by an ArrayList. */
public class JavaOnlyArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    public JavaOnlyArray() {
    }

    private Object require(int index) {
        Object value = values.get(index);
        if (value == null) {
            throw new NoSuchElementException("Null value at index " + index);
        }
        return value;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean isNull(int index) {
        return values.get(index) == null;
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Number) require(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) require(index)).doubleValue();
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) require(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) values.get(index);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        // Each element goes through JavaOnlyMap.deepCopy, so nested maps and arrays come back as
        // new HashMap and ArrayList copies and numbers as Double, unlike React Native's
        // JavaOnlyArray, which copies only the backing list and hands back the nested ReadableMap
        // and ReadableArray objects themselves.
        ArrayList<Object> copy = new ArrayList<>(values.size());
        for (Object value : values) {
            copy.add(JavaOnlyMap.deepCopy(value));
        }
        return copy;
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add((double) value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public void pushMap(ReadableMap value) {
        values.add(value);
    }

    @Override
    public void pushArray(ReadableArray value) {
        values.add(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JavaOnlyArray array && values.equals(array.values);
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
