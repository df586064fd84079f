/*
 * Acknowledges one purchase token through the module's billing client by suspending in
 * suspendCancellableCoroutine and handing acknowledgePurchase an Emitter that wraps the
 * continuation.
 */
package app.billing

import app.callbacks.Emitter
import com.android.billingclient.api.AcknowledgePurchaseParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class AcknowledgePurchaseCoroutine(
    private val module: OpenIapModule,
    private val purchaseToken: String
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        // Throws NotConnectedError at once when the module holds no billing client, before any
        // request is built.
        val billingClient = module.billingClient ?: throw NotConnectedError
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        return suspendCancellableCoroutine { cont ->
            billingClient.acknowledgePurchase(params, Emitter(25, cont))
        }
    }
}
