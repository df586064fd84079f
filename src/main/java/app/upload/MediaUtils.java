package app.upload;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the app's modules.
 */
public final class MediaUtils {

    // ── small-modules: last-exit diagnostics (BonbonExitDiag) ──

    /**
     * The Java crash CrashDiagnosticsHandler stored, and on API 30+ the newest exit the system
     * recorded for this package (ANR, native crash, low-memory kill, ...). Absent parts are null.
     */
    public static JSONObject buildExitDiagnostics(Context ctx) throws JSONException {
        JSONObject result = new JSONObject();
        Object lastCrash = JSONObject.NULL;
        String crash = ctx.getSharedPreferences("bonbon_exit_diag", 0).getString("last_crash", null);
        if (crash != null) {
            try {
                lastCrash = new JSONObject(crash);
            } catch (JSONException e) {
                // An unreadable record counts as none.
            }
        }
        result.put("lastCrash", lastCrash);
        Object lastExit = JSONObject.NULL;
        if (Build.VERSION.SDK_INT >= 30) {
            List<ApplicationExitInfo> exits = ctx.getSystemService(ActivityManager.class)
                    .getHistoricalProcessExitReasons(ctx.getPackageName(), 0, 1);
            if (!exits.isEmpty()) {
                ApplicationExitInfo info = exits.get(0);
                lastExit = new JSONObject()
                        .put("reason", info.getReason())
                        .put("status", info.getStatus())
                        .put("importance", info.getImportance())
                        .put("timestamp", info.getTimestamp())
                        .put("description", info.getDescription() != null ? info.getDescription() : JSONObject.NULL)
                        .put("pss", info.getPss())
                        .put("rss", info.getRss());
            }
        }
        result.put("lastExit", lastExit);
        return result;
    }

    // ── end small-modules ──

    // ── e2ee-media: the encrypt spec of a chunk-encrypted file ──

    /**
     * Reads {alg, key, noncePrefix, chunkSize, size} into a cipher; null for a null map or a spec
     * UploadCrypto.parseChunkSpec refuses. A key that is absent, null or of another type is null.
     */
    public static ChunkedFileCipher parseEncryptionSpec(ReadableMap encrypt) {
        if (encrypt == null) return null;
        Map<String, Object> spec = encrypt.toHashMap();
        return UploadCrypto.parseChunkSpec(specString(spec, "alg"), specString(spec, "key"),
                specString(spec, "noncePrefix"), specNumber(spec, "chunkSize"), specNumber(spec, "size"));
    }

    private static String specString(Map<String, Object> spec, String key) {
        return spec.get(key) instanceof String value ? value : null;
    }

    private static Double specNumber(Map<String, Object> spec, String key) {
        return spec.get(key) instanceof Number value ? value.doubleValue() : null;
    }

    // ── end e2ee-media ──
}
