/*
 * Resolves the promise of the pick that LocalFileModule has pending once the picker returns. It
 * settles with an empty result on cancel or no URIs. Otherwise it passes up to the pending limit
 * of URIs to the module's I/O executor.
 */
package app.upload

import android.app.Activity
import android.content.Intent
import com.cyvelor.LocalFileModule
import com.facebook.react.bridge.ActivityEventListener

class FilePickListener(val module: LocalFileModule) : ActivityEventListener {
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
        val pending = module.pendingPick
        val promise = pending?.promise ?: return
        // Results for other request codes are ignored, and the pending pick stays in place for its
        // own result.
        if (pending.requestCode != requestCode) return
        // The pending pick is cleared before resolving, so a repeated result can't settle the same
        // promise twice.
        module.pendingPick = null

        if (resultCode != Activity.RESULT_OK || intent == null) {
            promise.resolve(module.pickResult(0))
            return
        }

        val uris = module.urisOf(intent).take(pending.limit)
        if (uris.isEmpty()) {
            promise.resolve(module.pickResult(0))
            return
        }

        LocalFileModule.ioExecutor.execute {
            // Request code 42201 routes to resolveDocuments; any other matching code goes to
            // resolveSystemMedia.
            if (requestCode == 42201) module.resolveDocuments(promise, uris) else module.resolveSystemMedia(promise, uris)
        }
    }

    override fun onNewIntent(intent: Intent) { Unit }
}
