// Stand-in for an R8-merged library lambda whose body is not in the tree; kind 25 is the encoder's
// encode-start hop.
package app.share;

public class Runner implements Runnable {
    public final int kind;
    public final Object arg;

    public Runner(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        ((codec.CodecCallback) arg).onEncodeStart();
    }
}
