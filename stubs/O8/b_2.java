// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the click on an in-app message: the message and the action clicked.
package O8;

import com.onesignal.inAppMessages.IInAppMessage;

public interface b_2 {
    IInAppMessage getMessage();

    String getActionId();
}
