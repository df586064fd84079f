// Stand-in for Fresco's ResourceReleaser (not served), under the name the code uses.
package references;

public interface Releasable {
    void releaseReference(Object value);
}
