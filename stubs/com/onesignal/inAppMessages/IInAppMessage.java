// Stand-in for the OneSignal SDK's in-app message (not served; the push service is not rebuilt).
package com.onesignal.inAppMessages;

public interface IInAppMessage {
    String getMessageId();
}
