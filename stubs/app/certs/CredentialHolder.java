// Stand-in for OkHttp's CertificatePinner, whose chain cleaner is internal: holds the optional cleaner.
package app.certs;

import app.chain.CredentialProvider;

public final class CredentialHolder {
    /** Null when certificate chains are used as the peer sent them. */
    public final CredentialProvider provider;

    public CredentialHolder(CredentialProvider provider) {
        this.provider = provider;
    }
}
