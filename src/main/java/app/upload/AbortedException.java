/*
 * Checked exception with the message "cancelled" that RetryTask throws when a part upload stops
 * because of cancellation.
 */
package app.upload;

public final class AbortedException extends Exception {
    public AbortedException() {
        super("cancelled");
    }
}
