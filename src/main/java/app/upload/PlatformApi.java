/*
 * Collects static wrappers for newer Android APIs: starting foreground services, registering a
 * non-exported receiver, building picture-in-picture parameters and remote actions, setting a
 * configuration's color mode, making vibration effects and creating notification channels. The
 * picture-in-picture helpers work as a chain: newPipParamsBuilder, then the setters on that
 * builder, then the built params passed to enterPipMode. The channel helpers pair each create
 * method with a lookup or builder that repeats the same literal id, such as
 * "incoming_call_default", so the spellings must stay identical.
 */
package app.upload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.VibrationEffect;
import android.util.Rational;

import com.tencent.rtmp.video.TXScreenCapture;

import java.util.ArrayList;

public abstract class PlatformApi {
    public static void noop() {
    }

    public static void startActivityForegroundService(TXScreenCapture.TXScreenCaptureAssistantActivity tXScreenCaptureAssistantActivity, Intent intent) {
        tXScreenCaptureAssistantActivity.startForegroundService(intent);
    }

    public static void startReactForegroundService(com.facebook.react.uimanager.N_2 reactContext, Intent intent) {
        reactContext.startForegroundService(intent);
    }

    public static void registerReceiverCompat(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Only this app can deliver broadcasts to the receiver. This overload needs API 33.
        context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Entering picture-in-picture with params requires the activity to declare picture-in-picture
     * support; otherwise the platform throws.
     */
    public static void enterPipMode(androidx.activity.ComponentActivity pipActivity, PictureInPictureParams pictureInPictureParams) {
        pipActivity.enterPictureInPictureMode(pictureInPictureParams);
    }

    public static PictureInPictureParams.Builder newPipParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    /**
     * The hint is the on-screen area of the content, used for a smoother entry animation.
     */
    public static void setSourceRectHint(PictureInPictureParams.Builder builder, Rect rect) {
        builder.setSourceRectHint(rect);
    }

    /**
     * Entering picture-in-picture throws IllegalArgumentException if this ratio is more extreme
     * than the platform allows.
     */
    public static void setAspectRatio(PictureInPictureParams.Builder builder, Rational rational) {
        builder.setAspectRatio(rational);
    }

    /**
     * The system shows at most a device-dependent number of these actions.
     */
    public static void setPipActions(PictureInPictureParams.Builder builder, ArrayList arrayList) {
        builder.setActions(arrayList);
    }

    /**
     * colorMode is a bit field that combines wide-gamut and HDR flags.
     */
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    /**
     * str is the title and str2 the content description.
     */
    public static RemoteAction newRemoteAction(Icon icon, String str, String str2, PendingIntent pendingIntent) {
        return new RemoteAction(icon, str, str2, pendingIntent);
    }

    public static VibrationEffect oneShotVibration(long milliseconds) {
        // The device picks the strength.
        return VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect waveformVibration(long[] timings) {
        // Timings alternate off and on durations, starting with off; a repeat index of -1 plays
        // the pattern once.
        return VibrationEffect.createWaveform(timings, -1);
    }

    public static VibrationEffect amplitudeVibration(long[] timings, int[] amplitudes) {
        // Both arrays must have the same length, and each amplitude must be 0 to 255 or
        // DEFAULT_AMPLITUDE, or IllegalArgumentException is thrown; -1 again means play once.
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }

    public static NotificationChannel createNotificationChannel() {
        // setNotificationChannelId points a builder at this same "notification_id" channel.
        return new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
    }

    public static void setNotificationChannelId(Notification.Builder builder) {
        builder.setChannelId("notification_id");
    }

    public static NotificationChannel createIncomingCallChannel(String name) {
        // IMPORTANCE_HIGH is the level that allows heads-up display.
        return new NotificationChannel("incoming_call_default", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getIncomingCallChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("incoming_call_default");
    }

    /**
     * The lookup for this id is getSendFailChannel in NotificationChannels.
     */
    public static NotificationChannel createSendFailChannel(String name) {
        return new NotificationChannel("send_fail", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static Notification.Builder sendFailBuilder(Context context) {
        return new Notification.Builder(context, "send_fail");
    }
}
