/*
 * Abstract notification target; stopped is volatile so threads polling it see updates.
 */
package app.upload;

import android.app.Notification;

public abstract class NotificationSink {

    public volatile boolean stopped = false;

    public abstract void showNotification(Notification notification);
}
