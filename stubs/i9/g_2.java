// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the click on a notification: the notification's id, title and body, and the action clicked.
package i9;

public interface g_2 {
    String getNotificationId();

    String getTitle();

    String getBody();

    String getActionId();
}
