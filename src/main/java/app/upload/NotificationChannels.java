/*
 * Gathers static wrappers for Android 8.0+ notification calls: creating channels with fixed ids
 * and importance, reading channels back from NotificationManager, and opening Notification.Builder
 * instances bound to the same ids. Channel ids are repeated as string literals across create,
 * lookup and builder methods, in this class and in PlatformApi, so the spellings must agree or
 * notifications land in a channel that was never created. The per-channel setters change a channel
 * object, and they matter only before it is registered, since the system then keeps the user's
 * settings. The remaining wrappers start foreground services and run a ContentResolver query with
 * Bundle arguments.
 */
package app.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cyvelor.CallForegroundService;
import com.cyvelor.ScreenShareService;
import com.cyvelor.SendBackgroundService;
import com.facebook.react.bridge.ReactApplicationContext;

public abstract class NotificationChannels {
    public static void noop() {
    }

    /**
     * Passing true turns on the channel's default vibration pattern.
     */
    public static void enableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(true);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    public static void silenceChannel(NotificationChannel notificationChannel) {
        // A null sound and null audio attributes make the channel silent.
        notificationChannel.setSound(null, null);
    }

    public static void hideBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(false);
    }

    public static void setLockscreenPublic(NotificationChannel notificationChannel) {
        // VISIBILITY_PUBLIC shows the full notification content on a secure lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    /**
     * On Android 8.0+ the started service must call startForeground soon after, or the system
     * raises an error; ScreenShareManager calls this only when SDK_INT is at least O.
     */
    public static void startForegroundServiceCompat(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void startForegroundReact(ReactApplicationContext reactApplicationContext, Intent intent) {
        reactApplicationContext.startForegroundService(intent);
    }

    /**
     * The caller picks the id; IMPORTANCE_HIGH lets notifications show as heads-up.
     */
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createScreenShareChannel(String name) {
        // The id must match screenShareNotificationBuilder, or
        // notifications are posted to a channel that does not exist.
        return new NotificationChannel("screen_share_ongoing", name, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Returns null until a channel with this id has been created.
     */
    public static NotificationChannel getScreenShareChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("screen_share_ongoing");
    }

    public static Notification.Builder screenShareNotificationBuilder(ScreenShareService screenShareService) {
        return new Notification.Builder(screenShareService, "screen_share_ongoing");
    }

    /**
     * The create method and builder for "send_fail" are in PlatformApi.
     */
    public static NotificationChannel getSendFailChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("send_fail");
    }

    public static NotificationChannel createAvCallChannel(String name) {
        return new NotificationChannel("av_call_ongoing", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getAvCallChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("av_call_ongoing");
    }

    public static Notification.Builder callNotificationBuilder(CallForegroundService callForegroundService) {
        return new Notification.Builder(callForegroundService, "av_call_ongoing");
    }

    /**
     * Pairs with bgUploadBuilder, which posts to the same "bg_upload" id.
     */
    public static NotificationChannel createBgUploadChannel(String name) {
        return new NotificationChannel("bg_upload", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getSendBgChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("send_bg");
    }

    public static Notification.Builder bgUploadBuilder(Context context) {
        return new Notification.Builder(context, "bg_upload");
    }

    public static Notification.Builder sendBgNotificationBuilder(SendBackgroundService sendBackgroundService) {
        return new Notification.Builder(sendBackgroundService, "send_bg");
    }

    /**
     * Shares the "send_bg" id with getSendBgChannel and sendBgNotificationBuilder.
     */
    public static NotificationChannel createBgChannel(String name) {
        return new NotificationChannel("send_bg", name, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Uses the Android 8.0+ overload that takes query arguments as a Bundle, with no cancellation
     * signal; the returned Cursor can be null and must be closed by the caller.
     */
    public static Cursor query(ContentResolver contentResolver, Uri uri, String[] projection, Bundle queryArgs) {
        return contentResolver.query(uri, projection, queryArgs, null);
    }
}
