// Stand-ins for OpenIAP's Android internals (not served; billing is not rebuilt). The store behind them
// is the Play Billing stand-in, which answers "unpaid": nothing is owned, listed or bought.
package app.billing

import app.media.UploadTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.QueryPurchasesParams
import delegates.TypedDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

enum class BillingProgram { UNSPECIFIED, USER_CHOICE_BILLING, EXTERNAL_CONTENT_LINK, EXTERNAL_OFFER, EXTERNAL_PAYMENTS }

enum class AlternativeMode { NONE, USER_CHOICE, ALTERNATIVE_ONLY }

enum class BillingMode { NONE, USER_CHOICE, ALTERNATIVE_ONLY }

object NotConnectedError : Throwable("Billing client not connected")

object MissingArgumentError : Throwable("Missing argument")

class FlowQuery(val args: Any?)

class FlowRequest

class FlowQueryResult(val items: List<Any>)

class FlowQueryResponse(val result: FlowQueryResult)

class ProductQueryParams

class RequestOptions

class PurchaseHistoryInput

class ProductList(val items: List<*>)

class BillingConfig(val billingProgram: BillingProgram?, val alternativeMode: AlternativeMode?)

class OpenIapModule(var billingClient: BillingClient?) {
    val billingPrograms: MutableSet<BillingProgram> = mutableSetOf()
    var billingMode: BillingMode = BillingMode.NONE

    /** The active subscriptions whose product is one of [ids]. */
    suspend fun listQuery(ids: List<*>): List<Any> {
        val records = coroutineScope { QueryPurchasesCoroutine(this@OpenIapModule, listOf("subs"))(this) } as List<*>
        return records.filterIsInstance<Map<*, *>>().filter { r -> (r["productIds"] as List<*>).any { it in ids } }
    }

    /** A purchase request; the store sells nothing, so no purchase comes back. */
    suspend fun requestHandler(request: FlowRequest): Any? {
        billingClient ?: throw NotConnectedError
        return emptyList<Any>()
    }
}

/** Consumes a purchase; TypedDelegate's consume role resumes with whether the store consumed it. */
class ConsumePurchaseCoroutine(private val module: OpenIapModule, private val token: String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val client = module.billingClient ?: throw NotConnectedError
        val params = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        return suspendCancellableCoroutine { cont -> client.consumeAsync(params, TypedDelegate(14, cont)) }
    }
}

/** The purchase records of each product type, in order, as UploadTask's purchases role maps them. */
class QueryPurchasesCoroutine(private val module: OpenIapModule, private val types: List<*>) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val client = module.billingClient ?: throw NotConnectedError
        return types.flatMap { type ->
            val params = QueryPurchasesParams.newBuilder().setProductType(type as String).build()
            suspendCancellableCoroutine<List<*>> { cont -> client.queryPurchasesAsync(params, UploadTask(cont, 16, type)) }
        }
    }
}

/** Product details; the store lists no products. */
class QueryProductsCoroutine(private val module: OpenIapModule, private val params: ProductQueryParams) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        module.billingClient ?: throw NotConnectedError
        return emptyList<Any>()
    }
}

/** Past purchases; the store has none. */
class PurchaseHistoryCoroutine(private val module: OpenIapModule, private val input: PurchaseHistoryInput) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        module.billingClient ?: throw NotConnectedError
        return emptyList<Any>()
    }
}

/** One module step; kind 2 opens the connection, which holds when there is a billing client. */
class ModuleCoroutine(private val module: OpenIapModule, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        2 -> module.billingClient != null
        else -> throw IllegalArgumentException("module step $kind")
    }
}
