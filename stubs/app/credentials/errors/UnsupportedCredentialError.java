// Stand-in for androidx.credentials' unsupported-device exception (internal name): a message and a code.
package app.credentials.errors;

public class UnsupportedCredentialError extends Exception {
    private final int code;

    public UnsupportedCredentialError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
