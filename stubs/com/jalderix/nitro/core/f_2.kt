// Stand-in for Nitro IAP's request coroutine (obfuscated name kept; not served): kind 3 asks the module
// for a purchase.
package com.jalderix.nitro.core

import app.billing.FlowRequest
import app.billing.OpenIapModule
import app.billing.RequestOptions
import kotlinx.coroutines.CoroutineScope

class f_2(private val options: RequestOptions, private val module: OpenIapModule, private val extra: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        3 -> module.requestHandler(FlowRequest())
        else -> throw IllegalArgumentException("request kind $kind")
    }
}
