/*
 * Runs one of several tasks chosen by kind, with its three arguments cast to whatever that branch
 * needs. Kinds 0 to 2 post a listener runnable to an executor and return Unit. Kind 3 and any
 * other value return a certificate chain, built by the holder's provider when there is one.
 */
package app.auth.play

import android.util.Log
import app.callbacks.CompletionListener
import app.certs.CredentialHolder
import app.chain.CredentialProvider
import app.tasks.TaskRunnable
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.concurrent.Executor
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import okhttp3.Address
import okhttp3.Handshake

class PlayCredentialTask(val kind: Int, val arg1: Any?, val arg2: Any?, val arg3: Any?) : Lambda<Any>(0), Function0<Any> {

    /**
     * Maps to kind 1, putting the executor in arg1, the listener in arg2 and the error in arg3.
     */
    constructor(error: Exception, executor: Executor, listener: CompletionListener) : this(1, executor, listener, error)

    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                (arg1 as Executor).execute(TaskRunnable(arg2 as CompletionListener, 29, arg3 as Ref.ObjectRef<*>))
                Unit
            }
            1 -> {
                val error: Exception = arg3 as Exception
                Log.w("PlayServicesImpl", "During clear credential sign out failed with $error")
                (arg1 as Executor).execute(ListenerRunnable(arg2 as CompletionListener, 0, error))
                Unit
            }
            2 -> {
                (arg1 as Executor).execute(ListenerRunnable(arg2 as CompletionListener, 1, arg3))
                Unit
            }
            3 -> {
                var certificates: List<Certificate> = arg2 as List<Certificate>
                val provider: CredentialProvider? = (arg1 as CredentialHolder).provider
                // With no provider, the input list comes back unchanged apart from the cast below.
                if (provider != null) {
                    certificates = provider.buildChain(arg3 as String, certificates)
                }
                // Throws ClassCastException if any certificate is not an X509Certificate.
                certificates.map { it as X509Certificate }
            }
            else -> {
                // Unlike kind 3, this branch requires a provider, and !! throws
                // NullPointerException when it is missing; the chain is keyed by the address's
                // host name.
                val provider: CredentialProvider = (arg1 as CredentialHolder).provider!!
                val certificates = (arg2 as Handshake).peerCertificates
                provider.buildChain((arg3 as Address).url.host, certificates)
            }
        }
    }

}
