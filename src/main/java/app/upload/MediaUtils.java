package app.upload;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cyvelor.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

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

    // ---- send notice (BonbonSendNotice, MainActivity's notice tap) ----

    /** Guards ringtoneChannelId. */
    public static final Object LOCK = new Object();
    /** The URL of the last tapped send-failure notice that JS has not taken yet. */
    public static String ringtoneChannelId;
    /** SendNoticeModule's open listener; whoever stores a new URL invokes it. */
    public static volatile Function0<Unit> sharedClient;

    /** Creates channel "send_fail", or renames it; the user's importance is kept. Needs API 26. */
    public static void ensureNotificationChannel(Context ctx, NotificationManager nm, String name) {
        String label = name == null || name.isBlank() ? ctx.getString(R.string.notification_title_sending) : name;
        // The lookup of NotificationChannels.getSendFailChannel, which waits for the services it names.
        NotificationChannel existing = nm.getNotificationChannel("send_fail");
        if (existing == null) {
            nm.createNotificationChannel(PlatformApi.createSendFailChannel(label));
        } else if (!label.equals(String.valueOf(existing.getName()))) {
            existing.setName(label);
            nm.createNotificationChannel(existing);
        }
    }

    // ---- end send notice ----
}
