package app.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.cyvelor.R;
import com.facebook.react.bridge.ReadableMap;

/**
 * Static helpers shared by several areas; each area keeps its members in its own block.
 */
public final class MediaUtils {
    private MediaUtils() {
    }

    // --- background upload ---

    /**
     * The upload notification: title, text and channel name come from prefs bonbon_bg_upload
     * (written by BackgroundUploadModule.start). A negative percent shows an indeterminate bar.
     */
    public static Notification buildUploadNotification(int percent, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("bonbon_bg_upload", 0);
        String title = prefs.getString("title", "");
        String text = prefs.getString("text", "");
        String channel = prefs.getString("channel", "");
        String fallback = ctx.getString(R.string.notification_title_sending);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating an existing channel again only updates its name.
            nm.createNotificationChannel(NotificationChannels.createBgUploadChannel(channel.trim().isEmpty() ? fallback : channel));
            builder = NotificationChannels.bgUploadBuilder(ctx);
        } else {
            builder = new Notification.Builder(ctx).setPriority(Notification.PRIORITY_LOW);
        }
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title.trim().isEmpty() ? fallback : title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setCategory(Notification.CATEGORY_PROGRESS)
                .setProgress(100, Math.max(percent, 0), percent < 0);
        if (!text.isEmpty()) {
            builder.setContentText(text);
        }
        return builder.build();
    }

    /**
     * Reads an "A256GCM-CHUNK" spec {alg, key, noncePrefix, chunkSize, size}; null when it is
     * invalid. A missing, null or mistyped key becomes a null argument.
     */
    public static ChunkedFileCipher parseEncryptionSpec(ReadableMap spec) {
        try {
            return UploadCrypto.INSTANCE.parseChunkSpec(specString(spec, "alg"), specString(spec, "key"),
                    specString(spec, "noncePrefix"), specDouble(spec, "chunkSize"), specDouble(spec, "size"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String specString(ReadableMap spec, String key) {
        if (!spec.hasKey(key) || spec.isNull(key)) return null;
        try {
            return spec.getString(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Double specDouble(ReadableMap spec, String key) {
        if (!spec.hasKey(key) || spec.isNull(key)) return null;
        try {
            return spec.getDouble(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // --- end background upload ---
}
