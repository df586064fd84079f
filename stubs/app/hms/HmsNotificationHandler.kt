// Stand-in for the OneSignal SDK's HMS notification-open handler (internal name; not served).
package app.hms

import android.app.Activity
import android.content.Intent

interface HmsNotificationHandler {
    suspend fun handleHMSNotificationOpenIntent(activity: Activity, intent: Intent?)
}
