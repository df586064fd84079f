// Stand-in for the OneSignal SDK's received-push event (the SDK is not served here); the push
// host (stubs/pushhost/PushHost) implements it.
package com.onesignal.notifications;

import android.content.Context;

public interface INotificationReceivedEvent {
    Context getContext();

    IDisplayableMutableNotification getNotification();

    /** The host will not display the push by itself; the extension may call display() later. */
    void preventDefault();

    /** With discard true the push is dropped: a later display() shows nothing. */
    void preventDefault(boolean discard);
}
