// Stand-in for the connectivity probe that RetryPolicy's creator hands in (origin not in the tree).
package app.network;

public interface ConnectionProbe {
    boolean isOnline();
}
