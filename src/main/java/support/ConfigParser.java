package support;

import app.notify2.NotifyConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads back the JSON that NotifyConfig.toJson writes. */
public final class ConfigParser {
    private ConfigParser() {
    }

    // A missing or JSON null token stays null; missing labels become an empty object.
    public static NotifyConfig parse(JSONObject json) throws JSONException {
        String token = json.isNull("token") ? null : json.getString("token");
        JSONObject labels = json.optJSONObject("labels");
        return new NotifyConfig(json.getString("userId"), json.getString("deviceId"), json.getString("pickleKey"), token, json.getString("apiBaseUrl"), labels != null ? labels : new JSONObject());
    }
}
