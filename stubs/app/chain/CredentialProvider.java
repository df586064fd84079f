// Stand-in for OkHttp's internal CertificateChainCleaner: turns the peer's chain into a trusted chain.
package app.chain;

import java.security.cert.Certificate;
import java.util.List;

public abstract class CredentialProvider {
    public abstract List<Certificate> buildChain(String host, List<Certificate> chain);
}
