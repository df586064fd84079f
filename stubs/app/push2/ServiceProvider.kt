// Stand-ins for the OneSignal SDK's implementation object and its factory (internal names; not served;
// the push service is not rebuilt): one set of managers, and the application context once initialised.
package app.push2

import android.content.Context
import app.inappmessages.InAppMessages
import app.notifications.Dispatcher
import app.user.User
import com.onesignal.common.services.IServiceProvider

class ServiceProvider : IServiceProvider {
    val inAppMessages = InAppMessages()
    val notifications = Dispatcher()
    val user = User()
    var context: Context? = null
        private set
    var isInitialized = false
        private set

    fun initWithContext(context: Context, appId: String?): Boolean {
        this.context = context.applicationContext
        isInitialized = true
        return true
    }
}

object ServiceProviderFactory : () -> ServiceProvider {
    override fun invoke(): ServiceProvider = ServiceProvider()
}
