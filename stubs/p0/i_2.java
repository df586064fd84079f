// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver (concurrent-futures is not served).
package p0;

public interface i_2 {
    Object C(h_2 completer);
}
