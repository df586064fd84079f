// Stand-in for SoLoader's RecoveryStrategy (not served in this form), under the name the code uses.
package streams;

import com.facebook.soloader.SoSource;

public interface StreamSource {
    boolean recoverFromLinkError(UnsatisfiedLinkError error, SoSource[] sources);
}
