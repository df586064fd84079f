package app.notify

import app.messages.NotificationMessage

/**
 * Handles a single notification; [attempt] defaults to 0.
 */
interface NotificationHandler {
    /**
     * Overrides inherit the default of 0 and cannot declare their own.
     */
    suspend fun processNotification(notification: NotificationMessage, attempt: Int = 0)
}
