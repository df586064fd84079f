// Stand-in for the OneSignal SDK's notification service extension interface (the SDK is not served
// here). The push host (stubs/pushhost/PushHost) calls the class the manifest names with it.
package com.onesignal.notifications;

public interface INotificationServiceExtension {
    void onNotificationReceived(INotificationReceivedEvent event);
}
