/*
 * Holds one ServiceProvider, built by ServiceProviderFactory on first access. It hands out that
 * provider's in-app messages, notifications, user and initialization through object-level
 * accessors.
 */
package app.push2

import android.content.Context
import app.inappmessages.InAppMessages
import app.notifications.Dispatcher
import app.user.User
import com.onesignal.common.services.IServiceProvider

object OneSignalFacade
{
    // Kotlin's default lazy mode is synchronized, so concurrent first calls still create a single
    // provider.
    private val lazyProvider: Lazy<ServiceProvider> = lazy(ServiceProviderFactory)

    fun inAppMessages(): InAppMessages {
        return provider().inAppMessages
    }

    fun notifications(): Dispatcher {
        return provider().notifications
    }

    fun provider(): ServiceProvider {
        return lazyProvider.value
    }

    fun serviceProvider(): IServiceProvider {
        // Returns the same lazily built instance, cast to IServiceProvider.
        return provider() as IServiceProvider
    }

    fun user(): User {
        return provider().user
    }

    fun init(context: Context): Boolean {
        return provider().initWithContext(context, null)
    }
}
