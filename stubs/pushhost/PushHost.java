// Stand-in for the push service's host part (OneSignal SDK, not served here): it delivers a push to
// the notification service extension the manifest names in the meta-data
// com.onesignal.NotificationServiceExtension, then displays the push unless the extension prevented
// it. Display builds a notification on the fcm_fallback_notification_channel, applies the extender
// and posts it through NotificationManager.
package pushhost;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.onesignal.notifications.IDisplayableMutableNotification;
import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class PushHost {
    public static final String CHANNEL_ID = "fcm_fallback_notification_channel";
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private PushHost() {
    }

    /** Hands one push to the app's extension on the calling thread, as the push service does. */
    public static Push deliver(Context ctx, String title, String body, JSONObject additionalData) throws Exception {
        ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        String name = info.metaData == null ? null : info.metaData.getString("com.onesignal.NotificationServiceExtension");
        Push push = new Push(ctx, title, body, additionalData);
        if (name != null) {
            INotificationServiceExtension ext = (INotificationServiceExtension) Class.forName(name).getDeclaredConstructor().newInstance();
            ext.onNotificationReceived(push);
        }
        if (!push.prevented) {
            push.display();
        }
        return push;
    }

    /** One delivered push: the event the extension gets and the notification it may change. */
    public static final class Push implements INotificationReceivedEvent, IDisplayableMutableNotification {
        private final Context ctx;
        private final String title;
        private final String body;
        private final JSONObject additionalData;
        private volatile NotificationCompat.Extender extender;
        private volatile boolean prevented;
        private volatile boolean discarded;
        private boolean shown;
        private android.app.Notification posted;

        Push(Context ctx, String title, String body, JSONObject additionalData) {
            this.ctx = ctx;
            this.title = title;
            this.body = body;
            this.additionalData = additionalData;
        }

        @Override
        public Context getContext() {
            return ctx;
        }

        @Override
        public IDisplayableMutableNotification getNotification() {
            return this;
        }

        @Override
        public void preventDefault() {
            prevented = true;
        }

        @Override
        public void preventDefault(boolean discard) {
            prevented = true;
            discarded = discard;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getBody() {
            return body;
        }

        @Override
        public JSONObject getAdditionalData() {
            return additionalData;
        }

        @Override
        public void setExtender(NotificationCompat.Extender extender) {
            this.extender = extender;
        }

        @Override
        public synchronized void display() {
            if (shown || discarded) {
                return;
            }
            shown = true;
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
            }
            int icon = ctx.getApplicationInfo().icon;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            if (extender != null) {
                builder.extend(extender);
            }
            posted = builder.build();
            nm.notify(nextId.getAndIncrement(), posted);
            notifyAll();
        }

        /** The posted notification, waiting up to timeoutMs for display() from another thread; null if none. */
        public synchronized android.app.Notification awaitDisplayed(long timeoutMs) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMs;
            while (posted == null && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return posted;
        }
    }
}
