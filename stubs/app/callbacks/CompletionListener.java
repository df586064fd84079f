// Stand-in for androidx.credentials' CredentialManagerCallback (internal name): gets the result or the error.
package app.callbacks;

public interface CompletionListener {
    void onResult(Object result);

    void onError(Object error);
}
