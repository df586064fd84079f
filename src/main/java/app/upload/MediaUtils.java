package app.upload;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.cyvelor.R;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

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

    // ── voip: call ringtone channel (CallRingtone.applyChannel, incoming-call pushes) ──

    private static final String RINGTONE_PREFS = "call_ringtone";

    /**
     * Copies the sound file under filesDir/ringtones and creates the channel call_ringtone_<n>
     * that plays it. A channel's sound is fixed at creation, so a new sound needs a new number.
     * Returns the channel id.
     */
    public static Object setupRingtoneChannel(Context ctx, int channelId, File file) throws IOException {
        if (!file.isFile() || file.length() == 0L) {
            throw new FileNotFoundException(file.getPath());
        }
        String id = "call_ringtone_" + channelId;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File dir = new File(ctx.getFilesDir(), "ringtones");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File copy = new File(dir, id + (dot > 0 ? name.substring(dot) : ""));
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".ringtone", copy);
        // The system plays channel sounds, so it must be able to read the file.
        ctx.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SharedPreferences prefs = ctx.getSharedPreferences(RINGTONE_PREFS, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            String previous = prefs.getString("channel_id", null);
            if (previous != null && !previous.equals(id)) {
                manager.deleteNotificationChannel(previous);
            }
            NotificationChannel channel = new NotificationChannel(id,
                ctx.getString(R.string.bonbon_notification_channel_incoming_call_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(uri, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannel(channel);
        }
        prefs.edit().putString("channel_id", id).putString("sound_uri", uri.toString()).apply();
        return id;
    }

    /** The ringtone channel stored by setupRingtoneChannel, or null when there is none. */
    public static NotificationTarget loadRingtone(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(RINGTONE_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("channel_id", null);
        String sound = prefs.getString("sound_uri", null);
        if (id == null || sound == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(id) == null) {
                return null;
            }
        }
        return new NotificationTarget(id, Uri.parse(sound));
    }

    // ── end voip ──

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
