// Stand-in for the OneSignal SDK's HMS notification-open activity (not served; no manifest entry, as
// the open coroutine is called directly).
package com.onesignal;

import android.app.Activity;

public class NotificationOpenedActivityHMS extends Activity {
}
