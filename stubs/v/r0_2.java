// Stand-in for CameraX's ProcessingCaptureSession (not served): close and release mark its state.
package v;

public class r0_2 {
    public boolean closed;
    public boolean released;

    public void close() {
        closed = true;
    }

    /** Releases the session. */
    public void a() {
        released = true;
    }
}
