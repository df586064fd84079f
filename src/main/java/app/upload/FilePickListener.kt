package app.upload

import android.app.Activity
import android.content.Intent
import com.cyvelor.LocalFileModule
import com.facebook.react.bridge.ActivityEventListener

class FilePickListener(val module: LocalFileModule) : ActivityEventListener {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
        val pending = module.pendingPick
        // Results for other request codes, or with no pending pick, are ignored.
        val promise = pending?.promise ?: return
        if (pending.kind != requestCode) return
        // Cleared before the async work so a later result cannot resolve this promise again.
        module.pendingPick = null

        // A cancelled picker resolves with a count of 0 instead of rejecting.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            promise.resolve(module.pickResult(0))
            return
        }

        val uris = sa.i_2.C(module.urisOf(intent), pending.limit)
        if (uris.isEmpty()) {
            promise.resolve(module.pickResult(0))
            return
        }

        LocalFileModule.ioExecutor.execute {
            val finalize = pending.finalize
            try {
                if (finalize == null) {
                    // With no finalize step, persistable permissions are kept and only the count
                    // is reported.
                    retainPersistableUris(module.ctx, uris)
                    promise.resolve(module.pickResult(uris.size))
                    return@execute
                }

                val results = uris.mapNotNull { uri ->
                    module.metaPick(uri, pending.withToken)?.let { meta -> PickCopy.Input(uri, meta) }
                }
                // The tokens are compared before and after the copy. On a mismatch the work stops
                // without resolving.
                if (finalize.requestToken != pending.requestToken) return@execute
                if (results.isEmpty()) {
                    promise.resolve(module.pickResult(finalize.baseSkipped))
                    return@execute
                }

                val outcomes = batchCopyFiles(
                    results,
                    finalize.limit,
                    module::isUnderDownloadedAttachments,
                )
                if (finalize.requestToken != pending.requestToken) return@execute
                promise.resolve(module.pickResult(finalize.baseSkipped, outcomes))
            } catch (error: Throwable) {
                promise.reject(PickCopy.Code.DOWNLOAD_FAILED, error.message)
            } finally {
                // Runs on every path, including the early returns.
                if (finalize != null) pending.close(finalize)
            }
        }
    }

    override fun onNewIntent(intent: Intent) { Unit }
}
