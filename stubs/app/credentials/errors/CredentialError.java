// Stand-in for androidx.credentials' typed credential exception (internal name): a type string and a message.
package app.credentials.errors;

public class CredentialError extends Exception {
    private final String type;

    public CredentialError(String type, String message) {
        super(message);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
