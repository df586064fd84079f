/*
 * Signals ciphertext that failed an authentication, size or completeness check.
 */
package app.upload;

public final class IntegrityException extends Exception {
    public IntegrityException() {
        super("integrity");
    }
}
