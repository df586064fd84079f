/*
 * Produces the ongoing notification shown while the call foreground service runs. On Android O and
 * later it registers the call channel once, only when the lookup finds none, and takes a
 * channel-bound builder from NotificationChannels. Older versions get a plain builder with low
 * priority and with sound and vibration cleared. Both paths then receive the same icon, title, tap
 * target, ongoing flag and call category before build.
 */
package app.upload

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.cyvelor.CallForegroundService
import com.cyvelor.MainActivity
import com.cyvelor.R
import com.zalterio.camera.core.utils.a_2

/**
 * Builds the ongoing call-in-progress notification for [CallForegroundService].
 */
class CallNotificationFactory {
    fun buildCallNotification(service: CallForegroundService): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Setup runs only when no channel is found, so an existing channel keeps its current
            // settings, including any the user changed.
            if (NotificationChannels.getAvCallChannel(manager) == null) {
                NotificationChannels.noop()
                NotificationChannels.createAvCallChannel(
                    service.getString(R.string.bonbon_notification_channel_av_call_name),
                ).also { channel ->
                    NotificationChannels.silenceChannel(channel)
                    NotificationChannels.disableVibration(channel)
                    NotificationChannels.hideBadge(channel)
                    manager.createNotificationChannel(channel)
                }
            }
        }

        // Tapping the notification opens MainActivity.
        val openAppIntent = Intent(service, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means a later request for an equal intent reuses
        // this PendingIntent and refreshes its extras. FLAG_IMMUTABLE stops the receiving side
        // from filling in the intent.
        val openAppPendingIntent = PendingIntent.getActivity(
            service,
            0,
            openAppIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannels.callNotificationBuilder(service)
                } else {
                    @Suppress("DEPRECATION")
                    Notification.Builder(service)
                        .setPriority(Notification.PRIORITY_LOW)
                        .setSound(null)
                        .setVibrate(null)
                }
        builder
            .setSmallIcon(R.drawable.ic_stat_bonbon)
            .setContentTitle(service.getString(R.string.bonbon_call_notification_title))
            .setContentIntent(openAppPendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(Notification.CATEGORY_CALL)

        val desc = service.getString(R.string.bonbon_call_notification_desc)
        // An empty string resource leaves the notification with a title only.
        if (desc.isNotEmpty()) builder.setContentText(desc)

        // The builder is handed to a_2.k only on Android S (API 31) and later, after all other
        // fields are set and before build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            a_2.k(builder)
        }

        return builder.build()
    }

}
