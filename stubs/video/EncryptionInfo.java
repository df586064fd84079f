// Stand-in for CameraX's Recorder state (not served), under the name the code uses.
package video;

import android.view.Surface;
import encoder.CodecSession;
import java.util.concurrent.Future;
import processing.OutputHandle;

public class EncryptionInfo {
    public enum State { CONFIGURING, IDLING, RECORDING }

    /** The source time-out. */
    public Future pendingFuture;
    /** The current video encoder. */
    public CodecSession session;
    public OutputHandle outputHandle;
    public Surface latestSurface;
    public State state = State.CONFIGURING;

    public static void releaseSession(CodecSession session) {
        session.signalSourceStopped();
    }

    public void resetSurface(Surface surface) {
        latestSurface = surface;
    }

    public State currentState() {
        return state;
    }

    public void applyState(State state) {
        this.state = state;
    }
}
