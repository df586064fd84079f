// Stand-in for Google datatransport's SynchronizationGuard (not served): runs critical sections one at a time.
package k6;

public class h_2 {
    public Object L(B1.M_2 section) {
        synchronized (this) {
            return section.a();
        }
    }
}
