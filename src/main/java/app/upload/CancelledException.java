/*
 * Checked exception with the message "cancelled", thrown by FileRangeCopier when its cancel check
 * returns true.
 */
package app.upload;

public final class CancelledException extends Exception {
    public CancelledException() {
        super("cancelled");
    }
}
