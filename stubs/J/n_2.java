// Stand-in for CameraX's ImmediateFuture (not served); kind 1 has already failed with the given cause.
package J;

import com.google.common.util.concurrent.AbstractFuture;

public class n_2 extends AbstractFuture<Object> {
    public n_2(int kind, Throwable t) {
        setException(t);
    }
}
