package app.upload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.cyvelor.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Static helpers shared by several modules; each block below belongs to one area. */
public final class MediaUtils {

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
        NotificationChannel existing = NotificationChannels.getSendFailChannel(nm);
        if (existing == null) {
            nm.createNotificationChannel(PlatformApi.createSendFailChannel(label));
        } else if (!label.equals(String.valueOf(existing.getName()))) {
            existing.setName(label);
            nm.createNotificationChannel(existing);
        }
    }
}
