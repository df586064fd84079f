/*
 * Converts an org.json object into a React Native WritableMap, recursing into nested objects.
 * Arrays are copied only one level deep. Scalars are matched by runtime type, and types with no
 * match become null entries.
 */
package app.notify2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;

import kotlin.collections.EmptyList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapConverter {
    public static WritableMap toWritableMap(JSONObject json) throws JSONException {
        WritableMap map = Arguments.createMap();
        // names() is null for an object with no keys, so the loop below then runs over an empty
        // list and an empty map is returned.
        JSONArray names = json.names();
        Iterable keys;
        if (names != null) {
            int length = names.length();
            ArrayList list = new ArrayList(length);
            keys = list;
            for (int i = 0; i < length; i++) {
                list.add(names.getString(i));
            }
        } else {
            keys = EmptyList.INSTANCE;
        }
        for (String key : (Iterable<String>) keys) {
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                // The recursion has no depth limit, and each nested object becomes its own child
                // map.
                map.putMap(key, toWritableMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                int length = array.length();
                ArrayList items = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    Object item = array.get(i);
                    // Nested objects and arrays inside arrays are passed on as JSON text, and a
                    // JSON null as null.
                    if (item instanceof JSONObject || item instanceof JSONArray) {
                        item = item.toString();
                    } else if (item == JSONObject.NULL) {
                        item = null;
                    }
                    items.add(item);
                }
                map.putArray(key, Arguments.fromList(items));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                map.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                // A Long is stored as a double, so values above 2^53 lose precision; for example,
                // 2^53 + 1 comes out as 2^53.
                map.putDouble(key, ((Number) value).longValue());
            } else if (value instanceof Double) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else {
                // JSONObject.NULL and any type not matched above end up here as a null entry under
                // the same key.
                map.putNull(key);
            }
        }
        return map;
    }
}
