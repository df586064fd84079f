// Stand-in for react-native-webview's RNCWebView (not served): the web view the container hosts.
package app.webview;

import android.content.Context;
import android.webkit.WebView;

public class WebViewHost extends WebView {
    public WebViewHost(Context context) {
        super(context);
    }
}
