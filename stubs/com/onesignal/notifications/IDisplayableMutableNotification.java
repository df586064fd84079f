// Stand-in for the OneSignal SDK's displayable push (the SDK is not served here); the push host
// (stubs/pushhost/PushHost) implements it.
package com.onesignal.notifications;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public interface IDisplayableMutableNotification {
    String getTitle();

    String getBody();

    JSONObject getAdditionalData();

    /** Applied to the builder when the push is displayed. */
    void setExtender(NotificationCompat.Extender extender);

    void display();
}
