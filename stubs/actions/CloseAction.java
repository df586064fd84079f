// Stand-in for CameraX's close lambda (not served), under the name the code uses. Kind 21 closes a frame.
package actions;

import processing.Frame;

public class CloseAction implements Runnable {
    private final int kind;
    private final Frame frame;

    public CloseAction(int kind, Frame frame) {
        this.kind = kind;
        this.frame = frame;
    }

    @Override
    public void run() {
        if (kind != 21) throw new IllegalStateException("kind " + kind);
        frame.close();
    }
}
