// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (concurrent-futures is not served).
package p0;

public class h_2 {
    public final k a;

    public h_2(k future) {
        this.a = future;
    }

    public boolean b(Object value) {
        return a.set(value);
    }

    public boolean c(Throwable t) {
        return a.setException(t);
    }
}
