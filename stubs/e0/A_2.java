// Stand-in for CameraX's encoder InputBuffer (not served): its flags, its termination future, and submit.
package e0;

import com.google.common.util.concurrent.SettableFuture;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class A_2 {
    /** Submitted or cancelled. */
    public final AtomicBoolean f = new AtomicBoolean();
    /** Presentation time in microseconds. */
    public long g;
    /** End of stream. */
    public boolean h;
    /** Completes once the encoder has consumed the buffer, or fails. */
    public final SettableFuture<Void> d = SettableFuture.create();
    private final Queue<A_2> input;

    /** A buffer of an encoder that takes submitted buffers from {@code input}. */
    public A_2(Queue<A_2> input) {
        this.input = input;
    }

    /** Submits the buffer to its encoder; false if it was already submitted or cancelled. */
    public boolean b() {
        if (f.getAndSet(true)) {
            return false;
        }
        input.add(this);
        return true;
    }
}
