/*
 * Converts plain Java maps, lists and arbiter snapshots into React Native bridge maps and arrays.
 * mapToWritableMap and listToWritableArray call each other to walk nested values to any depth.
 * Every nested map first goes through withStringKeys, because a bridge map takes only string keys.
 * Both walkers test types in the same order, so a value gets the same bridge type whether it sits
 * in a map or a list. snapshotToMap builds the flat state payload on its own.
 */
package com.cyvelor;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

// Converter utilities between the internal arbiter model and RN bridge types.
public final class AudioBridgeConverters {

  public AudioBridgeConverters() {}

  // Unsupported values are stringified rather than thrown on.
  public static WritableMap mapToWritableMap(Map<String, ? extends Object> source) {
    WritableMap out = Arguments.createMap();
    for (Map.Entry<String, ? extends Object> entry : source.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value == null) {
        out.putNull(key);
      } else if (value instanceof String) {
        out.putString(key, (String) value);
      } else if (value instanceof Boolean) {
        out.putBoolean(key, ((Boolean) value).booleanValue());
      } else if (value instanceof Integer) {
        // Only an Integer keeps an int. This test runs before the Number branch, so Long, Short,
        // Float and Double all fall through to putDouble, and 5L arrives in JS as 5.0.
        out.putInt(key, ((Number) value).intValue());
      } else if (value instanceof Number) {
        out.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof Map) {
        Map<Object, Object> nested = (Map<Object, Object>) value;
        // The nested map's keys are turned into strings first, so a key 7 becomes "7" before the
        // recursive call.
        out.putMap(key, AudioBridgeConverters.mapToWritableMap(withStringKeys(nested)));
      } else if (value instanceof List) {
        out.putArray(key, listToWritableArray((List<Object>) value));
      } else {
        out.putString(key, value.toString());
      }
    }
    return out;
  }

  public static WritableMap snapshotToMap(
    AudioBridgeConverters converters,
    AudioSessionController.ArbiterSnapshot snapshot
  ) {
    WritableMap state = Arguments.createMap();
    state.putString("state", snapshot.getState());
    // A null reason is written as an explicit null, so every state payload carries a reason key.
    if (snapshot.getReason() != null) {
      state.putString("reason", snapshot.getReason());
    } else {
      state.putNull("reason");
    }
    state.putDouble("since", (double) snapshot.getSince());
    state.putInt("seq", snapshot.getSeq());
    return state;
  }

  // Copies the map with every key converted through String.valueOf.
  public static LinkedHashMap<String, Object> withStringKeys(Map<Object, Object> source) {
    Iterable<Map.Entry<Object, Object>> entries = source.entrySet();
    // Sizes the map from the entry count through Kotlin's mapCapacity, but never below 16, so a
    // three-entry map still gets capacity 16.
    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(entries, 10));
    if (capacity < 16) capacity = 16;
    LinkedHashMap<String, Object> destination = new LinkedHashMap<>(capacity);

    for (Map.Entry<Object, Object> entry : entries) {
      Object key = entry.getKey();
      Object value = entry.getValue();
      // Entries keep the source's iteration order. A null key becomes "null". Keys that stringify
      // alike, such as Integer 1 and "1", collapse into one entry, and the later one wins.
      destination.put(String.valueOf(key), value);
    }
    return destination;
  }

  public static WritableArray listToWritableArray(List<Object> source) {
    WritableArray out = Arguments.createArray();
    for (Object value : source) {
      if (value == null) {
        out.pushNull();
      } else if (value instanceof String) {
        out.pushString((String) value);
      } else if (value instanceof Boolean) {
        out.pushBoolean(((Boolean) value).booleanValue());
      } else if (value instanceof Integer) {
        out.pushInt(((Number) value).intValue());
      } else if (value instanceof Number) {
        out.pushDouble(((Number) value).doubleValue());
      } else if (value instanceof Map) {
        Map<Object, Object> nested = (Map<Object, Object>) value;
        out.pushMap(mapToWritableMap(withStringKeys(nested)));
      } else if (value instanceof List) {
        out.pushArray(listToWritableArray((List<Object>) value));
      } else {
        out.pushString(value.toString());
      }
    }
    return out;
  }
}
