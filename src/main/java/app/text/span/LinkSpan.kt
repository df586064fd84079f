/*
 * Makes a span of React text clickable. A click sends a UiEvent with code 3 to the React view
 * whose tag is the span's index. The span can also paint a background color under its text.
 */
package app.text.span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.events.UiEvent
import app.uihelper.EventDispatchHelper
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.events.EventDispatcher

/**
 * Here index is used directly as the React tag.
 */
class LinkSpan(val index: Int) : ClickableSpan(), SpanClickListener {
    var hasBackground: Boolean = false
    var backgroundColor: Int = 0

    override fun onClick(view: View) {
        val context: Context = view.context
        // The view's context must be a ReactContext; otherwise the cast throws.
        val reactContext: ReactContext = context as ReactContext
        val tag: Int = this.index
        val eventDispatcher: EventDispatcher? = EventDispatchHelper.getEventDispatcher(reactContext, tag)
        // When no dispatcher exists for the tag, the click is silently dropped.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(UiEvent(EventDispatchHelper.getSurfaceId(reactContext), tag, 3))
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Super is not called, so the default link color and underline of ClickableSpan are never
        // applied; without hasBackground the paint is left as it is.
        if (this.hasBackground) {
            ds.bgColor = this.backgroundColor
        }
    }
}
