// Stand-in for androidx.credentials' result callback (internal name): told when credential manager is unsupported.
package app.result;

import app.credentials.errors.UnsupportedCredentialError;

public interface ResultCallback {
    void onError(UnsupportedCredentialError error);
}
