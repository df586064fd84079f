// Stand-in for androidx.credentials' CredentialManagerCallback for clearing a credential (internal name).
package app.credentials;

import app.credentials.errors.CredentialError;

public interface CredentialCallback {
    void onError(CredentialError error);
}
