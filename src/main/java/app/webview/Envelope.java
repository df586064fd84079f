package app.webview;

import androidx.core.app.NotificationCompat;

/**
 * A value tagged by kind; as a notification extender, each kind applies its value to the builder.
 */
public final class Envelope implements NotificationCompat.Extender {

    public final int kind;
    public final Object value;

    public Envelope(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // dispatch-kinds: kind 5 (a codec's new output format, posted to its sink) leaves the builder as is.
        return builder;
    }
}
