package app.webview;

import androidx.core.app.NotificationCompat;

import app.upload.NotificationTarget;

import com.cyvelor.CallRingtoneNotificationExtension;

import kotlin.Pair;

/**
 * A value with a kind, handed on where a callback object is wanted. As a notification extender
 * it applies its value to the builder according to its kind.
 */
public final class Envelope implements NotificationCompat.Extender {
    public final int kind;
    public final Object value;

    public Envelope(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        switch (kind) {
            // ── voip: kind 6, the ringtone channel of an in-app call push ──
            case 6:
                CallRingtoneNotificationExtension.applyRingtoneSound((NotificationTarget) value, builder);
                break;
            // ── end voip ──
            // ── e2ee-notify: kind 7, the decrypted title and body of an encrypted push ──
            case 7:
                CallRingtoneNotificationExtension.applyDecryptedContent((Pair<String, String>) value, builder);
                break;
            // ── end e2ee-notify ──
            default:
                break;
        }
        return builder;
    }
}
