/*
 * Posts notifications for the background upload service through the system NotificationManager
 * under the fixed NOTIFICATION_ID, so each call replaces the previously shown upload notification
 * instead of adding another.
 */
package app.upload

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.cyvelor.BackgroundUploadService

class UploadNotifier(val service: BackgroundUploadService) : NotificationSink() {
    companion object {
        const val NOTIFICATION_ID = 6180280
    }

    override fun showNotification(notification: Notification) {
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, notification)
    }
}
