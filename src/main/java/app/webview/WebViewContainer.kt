package app.webview

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.facebook.react.uimanager.ThemedReactContext

@SuppressLint("ViewConstructor")
class WebViewContainer(context: ThemedReactContext, webView: WebViewHost) : FrameLayout(context) {

  val webView: WebViewHost

  init {
    // A transparent web view lets the container's background show through.
    webView.setBackgroundColor(Color.TRANSPARENT)
    addView(webView)
    // The container is new and empty, so the view just added sits at index 0 and is read back as
    // the host type.
    this.webView = getChildAt(0) as WebViewHost
  }

  companion object {
    /** Returns the id of the web view's parent view, or -1 when the parent is not a View. */
    @JvmStatic
    fun getParentId(webView: WebView): Int {
      return (webView.parent as? View)?.id ?: -1
    }
  }
}
