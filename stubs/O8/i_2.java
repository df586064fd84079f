// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the in-app message will-display event.
package O8;

import com.onesignal.inAppMessages.IInAppMessage;

public interface i_2 {
    IInAppMessage getMessage();
}
