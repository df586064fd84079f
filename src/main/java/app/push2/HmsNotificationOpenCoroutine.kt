/*
 * Opens an HMS notification intent by casting the value in handlerRef to HmsNotificationHandler
 * and handing it the activity and intent. The reference is read only when the block runs.
 */
package app.push2

import android.content.Intent
import app.hms.HmsNotificationHandler
import com.onesignal.NotificationOpenedActivityHMS
import kotlin.jvm.internal.Ref

class HmsNotificationOpenCoroutine(
    private val handlerRef: Ref.ObjectRef<*>,
    private val activity: NotificationOpenedActivityHMS,
    private val intent: Intent
) : suspend () -> Unit {

    override suspend fun invoke() {
        val handler = handlerRef.element as HmsNotificationHandler
        handler.handleHMSNotificationOpenIntent(activity, intent)
    }
}
