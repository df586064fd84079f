// Stand-ins for Nitro IAP's IO calls (not served): a step run with its argument, and the two steps of
// the billing flow, answered by the "unpaid" store (no item available, nothing bought).
package app.tasks

import app.billing.FlowQueryResult
import kotlinx.coroutines.CoroutineScope

class IoCall(private val arg: Any?, private val step: Any, private val kind: Int) : suspend (CoroutineScope) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? = (step as suspend (Any?) -> Any?)(arg)
}

object QueryStep : suspend (Any?) -> Any? {
    override suspend fun invoke(args: Any?): Any? = FlowQueryResult(emptyList())
}

object RequestStep : suspend (Any?) -> Any? {
    override suspend fun invoke(request: Any?): Any? = emptyList<Any>()
}
