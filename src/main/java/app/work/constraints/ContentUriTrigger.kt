/*
 * Holds a content URI paired with a flag for whether changes under its descendants also count.
 * Equality and hashing both use the two fields, so equal triggers hash alike.
 */
package app.work.constraints

import android.net.Uri

class ContentUriTrigger(val triggerForDescendants: Boolean, val uri: Uri) {
    override fun equals(obj: Any?): Boolean {
        if (this === obj) {
            return true
        }
        // Compares exact classes, so a null or a subclass instance is never equal.
        if (ContentUriTrigger::class.java != obj?.javaClass) {
            return false
        }
        val contentUriTrigger: ContentUriTrigger = obj as ContentUriTrigger
        if (this.uri != contentUriTrigger.uri) {
            return false
        }
        return this.triggerForDescendants == contentUriTrigger.triggerForDescendants
    }

    override fun hashCode(): Int {
        // Boolean hashCode is 1231 for true and 1237 for false; a URI hash of 2 with true gives
        // 2*31+1231 = 1293.
        val hash: Int = uri.hashCode() * 31
        return triggerForDescendants.hashCode() + hash
    }

}
