/*
 * Produces the ongoing notification for the screen-share foreground service. It has a tap target
 * that opens MainActivity and a stop action aimed back at ScreenShareService. Channel setup and
 * the choice of builder follow the same version split as the call notification: on Android O and
 * later the screen-share channel is registered once when missing, and below O a low-priority
 * builder with sound and vibration cleared is used. A caller-supplied title and stop label are
 * used unless they are null or blank.
 */
package app.upload

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.cyvelor.MainActivity
import com.cyvelor.R
import com.cyvelor.ScreenShareService
import com.zalterio.camera.core.utils.a_2

/**
 * Builds the ongoing screen-share foreground-service notification.
 */
class ScreenShareNotificationFactory {
    fun buildScreenShareNotification(
        service: ScreenShareService,
        title: String?,
        stopLabel: String?,
    ): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Only a missing channel is configured and registered; an existing one keeps its
            // current settings.
            if (NotificationChannels.getScreenShareChannel(manager) == null) {
                NotificationChannels.noop()
                NotificationChannels.createScreenShareChannel(
                    service.getString(R.string.bonbon_notification_channel_screen_share_name),
                ).also { channel ->
                    NotificationChannels.silenceChannel(channel)
                    NotificationChannels.disableVibration(channel)
                    NotificationChannels.hideBadge(channel)
                    manager.createNotificationChannel(channel)
                }
            }
        }

        val openAppIntent = Intent(service, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        val openAppPendingIntent = PendingIntent.getActivity(
            service,
            0,
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // Request code 1 keeps this service PendingIntent separate from the activity one, which
        // uses code 0. ScreenShareService receives an intent whose action is the STOP string set
        // below.
        val stopPendingIntent = PendingIntent.getService(
            service,
            1,
            Intent(service, ScreenShareService::class.java).apply {
                action = "com.cyvelor.screenshare.STOP"
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannels.screenShareNotificationBuilder(service)
                } else {
                    @Suppress("DEPRECATION")
                    Notification.Builder(service)
                        .setPriority(Notification.PRIORITY_LOW)
                        .setSound(null)
                        .setVibrate(null)
                }
        // Blank overrides also fall back: a title of only spaces shows the title string resource,
        // and the same holds for stopLabel. The stop action is built with no icon.
        builder
            .setSmallIcon(R.drawable.ic_stat_bonbon)
            .setContentTitle(title?.takeIf { it.isNotBlank() } ?: service.getString(R.string.bonbon_screen_share_notification_title))
            .setContentIntent(openAppPendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(
                Notification.Action.Builder(
                    null,
                    stopLabel?.takeIf { it.isNotBlank() } ?: service.getString(R.string.bonbon_screen_share_notification_stop),
                    stopPendingIntent,
                ).build(),
            )

        // a_2.k receives the builder only on Android S and later, after the stop action has been
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            a_2.k(builder)
        }

        return builder.build()
    }
}
