/*
 * Runs one of two billing-flow steps on Dispatchers.IO. Any non-zero mode reads a FlowQuery, sends
 * its args through QueryStep and wraps the result in FlowQueryResponse. Mode 0 hands a FlowRequest
 * to RequestStep and returns the result unwrapped.
 */
package app.billing

import app.tasks.IoCall
import app.tasks.QueryStep
import app.tasks.RequestStep
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The mode selects which of the two handlers this instance runs.
class BillingFlowCoroutine(private val mode: Int) : suspend (Any?) -> Any?
{
    override suspend fun invoke(inputParams: Any?): Any? {
        if (this.mode != 0) {
            inputParams as FlowQuery
            // Null args throw MissingArgumentError before any IO work starts.
            val args = inputParams.args ?: throw MissingArgumentError
            val result = withContext(Dispatchers.IO, IoCall(args, QueryStep, 1)) as FlowQueryResult
            return FlowQueryResponse(result)
        } else {
            inputParams as FlowRequest
            return withContext(Dispatchers.IO, IoCall(inputParams, RequestStep, 0))
        }
    }
}
