// Stand-in for a Media3 state delivery (R8-merged): kind 1 shows the new state on the holder.
package common;

public class Delivery implements Runnable {
    private final db.Holder holder;
    private final Object state;
    private final int kind;

    public Delivery(db.Holder holder, Object state, int kind) {
        this.holder = holder;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.shown = state;
    }
}
