/*
 * Sends authenticated JSON requests to a push API, with every request bounded by one absolute
 * deadline fixed when the client is built. sendRequest trims the base URL, attaches the bearer
 * token and an optional JSON body, then parses a 2xx reply with JSONTokener, so the result may be
 * a JSONObject, a JSONArray, a string or a number. sessionExpired is volatile, so a 401 seen on
 * the request thread is visible to other threads that read the flag.
 */
package app.notify2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Calls the push API at the config's apiBaseUrl with the device token, until a fixed deadline.
 * Every failure gives null; a 401 also marks the session expired.
 */
public final class NotifyClient {
    private final NotifyConfig config;
    private final long deadlineEpochMs;
    public volatile boolean sessionExpired;

    public NotifyClient(NotifyConfig config, long deadlineEpochMs) {
        this.config = config;
        this.deadlineEpochMs = deadlineEpochMs;
    }

    // Returns the parsed JSON reply of a 2xx answer, an empty object for a blank one, else null.
    public Object sendRequest(String method, String path, JSONObject body) {
        // The deadline is absolute, so each call gets only what is left of it; once it has passed,
        // no connection is opened.
        long remaining = deadlineEpochMs - System.currentTimeMillis();
        if (remaining <= 0) {
            return null;
        }
        // Drops one trailing slash so that a path beginning with '/' joins cleanly; for example
        // "api/" plus "/v1/x" gives "api/v1/x".
        String base = config.apiBaseUrl.endsWith("/") ? config.apiBaseUrl.substring(0, config.apiBaseUrl.length() - 1) : config.apiBaseUrl;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(base + path).openConnection();
            // The remaining milliseconds serve as both connect and read timeout; the int setters
            // need the clamp, and the floor of 1 avoids 0, which HttpURLConnection treats as no
            // timeout.
            int timeout = (int) Math.max(1, Math.min(remaining, Integer.MAX_VALUE));
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Authorization", "Bearer " + config.token);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code == 401) {
                sessionExpired = true;
                return null;
            }
            if (code < 200 || code > 299) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(buf);
            }
            String text = buf.toString(StandardCharsets.UTF_8.name()).trim();
            // A blank 2xx body still counts as success, so null alone signals failure to callers.
            return text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
