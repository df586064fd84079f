/*
 * Makes a span of pre-laid-out React text clickable, sending a UiEvent with code 3 to the React
 * view behind the span. Unlike LinkSpan, index is not the tag itself. It is a position looked up
 * in the view's prepared layout to find the tag.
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
import com.facebook.react.views.text.PreparedLayout
import com.facebook.react.views.text.PreparedLayoutTextView

class PreparedLayoutLinkSpan(val index: Int) : ClickableSpan(), SpanClickListener {
    override fun onClick(view: View) {
        val context: Context = view.context
        val reactContext: ReactContext = context as ReactContext
        // A click on any view that is not a PreparedLayoutTextView, or one with no prepared layout
        // yet, does nothing.
        val textView: PreparedLayoutTextView? = view as? PreparedLayoutTextView
        if (textView != null) {
            val preparedLayout: PreparedLayout? = textView.preparedLayout
            if (preparedLayout != null) {
                // Resolve the react tag of the fragment this span belongs to
                val tag: Int = preparedLayout.d[this.index]
                val eventDispatcher: EventDispatcher? = EventDispatchHelper.getEventDispatcher(reactContext, tag)
                if (eventDispatcher != null) {
                    eventDispatcher.dispatchEvent(UiEvent(EventDispatchHelper.getSurfaceId(reactContext), tag, 3))
                }
            }
        }
    }

    /**
     * Left empty so the text draws unchanged, with neither the link color nor the underline that
     * ClickableSpan applies by default.
     */
    override fun updateDrawState(ds: TextPaint) {
    }
}
