// Stand-in for the OneSignal React Native bridge's RNUtils (obfuscated name kept; not served): the SDK's
// events as maps, and maps as React Native maps.
package W6;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.onesignal.inAppMessages.IInAppMessage;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class o0_2 {
    private o0_2() {
    }

    /** Converts a map whose values are maps, collections, JSON objects and arrays or plain values. */
    public static WritableMap a(HashMap map) throws JSONException {
        WritableMap out = Arguments.createMap();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            put(out, String.valueOf(e.getKey()), e.getValue());
        }
        return out;
    }

    private static void put(WritableMap out, String key, Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            out.putNull(key);
        } else if (value instanceof Boolean) {
            out.putBoolean(key, (Boolean) value);
        } else if (value instanceof Number) {
            out.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof Map || value instanceof JSONObject) {
            out.putMap(key, a(toMap(value)));
        } else if (value instanceof Collection || value instanceof JSONArray) {
            out.putArray(key, array(value));
        } else {
            out.putString(key, value.toString());
        }
    }

    private static HashMap toMap(Object value) throws JSONException {
        if (value instanceof Map) {
            return new HashMap((Map) value);
        }
        JSONObject json = (JSONObject) value;
        HashMap map = new HashMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String k = keys.next();
            map.put(k, json.get(k));
        }
        return map;
    }

    private static WritableArray array(Object value) throws JSONException {
        WritableArray out = Arguments.createArray();
        Object[] items;
        if (value instanceof Collection) {
            items = ((Collection) value).toArray();
        } else {
            JSONArray json = (JSONArray) value;
            items = new Object[json.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = json.get(i);
            }
        }
        for (Object item : items) {
            if (item == null || item == JSONObject.NULL) {
                out.pushNull();
            } else if (item instanceof Boolean) {
                out.pushBoolean((Boolean) item);
            } else if (item instanceof Number) {
                out.pushDouble(((Number) item).doubleValue());
            } else if (item instanceof Map || item instanceof JSONObject) {
                out.pushMap(a(toMap(item)));
            } else if (item instanceof Collection || item instanceof JSONArray) {
                out.pushArray(array(item));
            } else {
                out.pushString(item.toString());
            }
        }
        return out;
    }

    /** An in-app message click: the message and the clicked action. */
    public static HashMap b(O8.b_2 event) {
        HashMap result = new HashMap();
        // Only actionId is set here, while the OneSignal bridge's click result also carries the
        // url.
        result.put("actionId", event.getActionId());
        HashMap map = new HashMap();
        map.put("message", c(event.getMessage()));
        map.put("result", result);
        return map;
    }

    public static Object c(IInAppMessage message) {
        HashMap map = new HashMap();
        map.put("messageId", message.getMessageId());
        return map;
    }

    /** A notification click: the notification and the clicked action. */
    public static HashMap g(i9.g_2 event) {
        // The notification map holds only the id, title and body, fewer fields than the OneSignal
        // bridge sends.
        HashMap notification = new HashMap();
        notification.put("notificationId", event.getNotificationId());
        notification.put("title", event.getTitle());
        notification.put("body", event.getBody());
        HashMap result = new HashMap();
        result.put("actionId", event.getActionId());
        HashMap map = new HashMap();
        map.put("notification", notification);
        map.put("result", result);
        return map;
    }
}
