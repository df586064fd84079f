package app.upload;

/** Companion object of CallRingtoneNotificationExtension; it has no members. */
public final class CallNotificationCompanion {
    public CallNotificationCompanion() {
    }
}
