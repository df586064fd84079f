// Stand-in for OneSignal's notification message type (internal name; not served): the notification a
// processor is handed. No member of it is read here.
package app.messages;

public class NotificationMessage {
}
