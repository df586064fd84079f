// Stand-in for CameraX's SurfaceProcessorNode output lambda (not served), under the name the code uses.
// Kind 9 registers a frame as an output of the gate.
package jobs;

import processing.CloseGate;
import processing.Frame;

public class ReleaseTask implements Runnable {
    private final CloseGate gate;
    private final int kind;
    private final Frame frame;

    public ReleaseTask(CloseGate gate, int kind, Frame frame) {
        this.gate = gate;
        this.kind = kind;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (kind != 9) throw new IllegalStateException("kind " + kind);
        gate.outputs.add(frame);
    }
}
