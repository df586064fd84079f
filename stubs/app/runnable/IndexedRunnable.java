// Stand-in for a merged library runnable (kind-switched; internal name). Only its posting is in the tree:
// the body of kind 19 is not, so running it reports that instead of doing invented work.
package app.runnable;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public IndexedRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("body of runnable kind " + kind + " is not in the tree");
    }
}
