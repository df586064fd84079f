/*
 * Picks one of eight branches by [selector], casts [target] to the type that branch needs and
 * returns what the branch produces: a configured database helper, a list, a provider's value or
 * Unit. Branches 1 and 2 report the same unsupported-credential message to two kinds of callback,
 * and branch 3 only queues work on an executor. Any selector outside 0 to 6 falls through to the
 * value-provider branch. A target of the wrong type for its selector fails with
 * ClassCastException.
 */
package app.core

import app.emitter.Emitter
import app.executor.ExecutorHolder
import app.result.ResultCallback
import app.credentials.CredentialCallback
import app.credentials.errors.CredentialError
import app.credentials.errors.UnsupportedCredentialError
import app.runnable.IndexedRunnable
import app.provider.ValueProvider
import db.SessionHolder
import androidx.lifecycle.P_2
import androidx.lifecycle.ViewModelStoreOwner
import java.io.File
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.Lambda

/**
 * Runs one of several small tasks on [target], chosen by [selector].
 */
class SwitchLambda(val selector: Int, val target: Any?) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return when (selector) {
            0 -> {
                val config = target as DatabaseConfig
                val context = config.context
                val dbName = config.name
                // The no-backup directory is used only when a name is given and noBackup is true;
                // a null name or noBackup false passes the name through unchanged.
                val helper = if (dbName == null || !config.noBackup) {
                    DatabaseOpenHelper(
                        context, dbName, Emitter(3), config.errorHandler, config.enabled
                    )
                } else {
                    val noBackupDir = File(context.noBackupFilesDir, dbName).absolutePath
                    DatabaseOpenHelper(context, noBackupDir, Emitter(3), config.errorHandler, config.enabled)
                }
                // Applied after construction, so both helper paths get the same write-ahead
                // logging setting.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLogging)
                helper
            }

            1 -> {
                val callback = target as CredentialCallback
                callback.onError(
                    CredentialError(
                        "androidx.credentials.TYPE_CLEAR_CREDENTIAL_UNSUPPORTED_EXCEPTION",
                        "Your device doesn't support credential manager"
                    )
                )
                Unit
            }

            2 -> {
                val callback = target as ResultCallback
                callback.onError(
                    UnsupportedCredentialError(
                        "Your device doesn't support credential manager",
                        4
                    )
                )
                Unit
            }

            3 -> {
                val executorHolder = target as ExecutorHolder
                val runnable = IndexedRunnable(19, executorHolder)
                // The runnable is only queued; this branch returns Unit without waiting for it to
                // run.
                executorHolder.executor().execute(runnable)
                Unit
            }

            4 -> {
                // An unverified peer yields an empty list instead of an error.
                try {
                    (target as Function0<*>).invoke() as List<*>?
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any>()
                }
            }

            5 -> {
                P_2.e(target as ViewModelStoreOwner)
            }

            6 -> {
                val session = target as SessionHolder
                // Throws NullPointerException when the session has no handshake, and
                // ClassCastException if any certificate is not X.509.
                session.handshake!!.peerCertificates.map { it as X509Certificate }
            }

            else -> {
                val responseWrapper = target as ValueProvider
                responseWrapper.value()
            }
        }
    }

    /**
     * Fixes the selector at 4, so invoke runs [source] with the empty-list fallback for an
     * unverified peer.
     */
    constructor(source: Function0<*>) : this(4, source)
}
