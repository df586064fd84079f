/*
 * Dispatches a call to one of the OpenIapModule's billing operations by mode, casting the untyped
 * input to the type that mode expects. Modes 0 to 4 and 7 run a dedicated block on Dispatchers.IO.
 * Mode 5 checks listQuery's result for elements. Mode 6 applies a BillingConfig to the module's
 * billing programs and billing mode, then runs a ModuleCoroutine. Every other mode forwards a
 * FlowRequest to the module's requestHandler.
 */
package app.billing

import com.jalderix.nitro.core.f_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The mode selects which of the module's handlers this instance runs.
class ConfigApplyCoroutine(private val owner: OpenIapModule, private val mode: Int) : suspend (Any?) -> Any? {

    override suspend fun invoke(inputParams: Any?): Any? {
        // Each branch casts inputParams unchecked, so an input of the wrong type for the mode
        // throws ClassCastException instead of reaching the billing client.
        when(mode) {
            0 -> {
                inputParams as String
                return withContext(Dispatchers.IO, AcknowledgePurchaseCoroutine(owner, inputParams))
            }
            1 -> {
                inputParams as String
                return withContext(Dispatchers.IO, ConsumePurchaseCoroutine(owner, inputParams))
            }
            2 -> {
                inputParams as ProductQueryParams
                return withContext(Dispatchers.IO, QueryProductsCoroutine(owner, inputParams))
            }
            3 -> {
                inputParams as List<*>
                return withContext(Dispatchers.IO, QueryPurchasesCoroutine(owner, inputParams))
            }
            4 -> {
                inputParams as RequestOptions
                return withContext(Dispatchers.IO, f_2(inputParams, owner, null, 3))
            }
            5 -> {
                inputParams as List<*>
                // Gives true when listQuery returns at least one element and false for an empty
                // collection.
                return (owner.listQuery(inputParams) as Collection<*>)
                    .isNotEmpty()
            }
            6 -> {
                // A null config skips both settings blocks but still runs the ModuleCoroutine at
                // the end.
                inputParams as BillingConfig?
                inputParams?.billingProgram?.also {
                    BillingLogger.log(
                        "Setting billing program from config: $it",
                        "OpenIapModule"
                    )
                    // Every program from a config is appended to billingPrograms, whatever its
                    // ordinal, so repeated calls accumulate entries.
                    owner.billingPrograms
                        .add(it)
                    // Only two billing programs change the billing mode.
                    when (it.ordinal) {
                        1 -> owner.billingMode = BillingMode.USER_CHOICE
                        3 -> owner.billingMode = BillingMode.ALTERNATIVE_ONLY
                        else -> {}
                    }
                }
                // Applied after billingProgram, so when both are set it overwrites the mode the
                // program chose. For example, program ordinal 1 sets USER_CHOICE, then
                // alternativeMode ordinal 0 resets it to NONE.
                inputParams?.alternativeMode?.also { mode ->
                    BillingLogger.log(
                        "Setting alternative billing mode from config (deprecated): $mode",
                        "OpenIapModule"
                    )
                    owner.billingMode = when (mode.ordinal) {
                        0 -> BillingMode.NONE
                        1 -> BillingMode.USER_CHOICE
                        2 -> BillingMode.ALTERNATIVE_ONLY
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                return withContext(Dispatchers.IO, ModuleCoroutine(owner, 2))
            }
            7 -> {
                inputParams as PurchaseHistoryInput
                // A non-List result throws ClassCastException; otherwise the history is returned
                // wrapped in ProductList.
                val list = withContext(Dispatchers.IO, PurchaseHistoryCoroutine(owner, inputParams)) as List<*>
                return ProductList(list)
            }
            else -> {
                inputParams as FlowRequest
                return owner.requestHandler(inputParams)
            }
        }
    }
}
