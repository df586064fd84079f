// Stand-in for androidx.concurrent's CallbackToFutureAdapter.getFuture (concurrent-futures is not served).
package X6;

public final class G2_2 {
    private G2_2() {
    }

    public static p0.k a(p0.i_2 resolver) {
        p0.k future = new p0.k();
        p0.h_2 completer = new p0.h_2(future);
        try {
            future.tag = resolver.C(completer);
        } catch (Exception e) {
            completer.c(e);
        }
        return future;
    }
}
