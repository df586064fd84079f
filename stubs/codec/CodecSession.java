// Stand-in for CameraX's EncoderImpl state (not served). States as e0.z_2.D: 1 CONFIGURED ... 8 ERROR,
// 9 RELEASED.
package codec;

import android.media.MediaCodec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Executor;
import runner.ReactiveTask;

public class CodecSession {
    public int state = 1;
    public final String tag;
    public final Object lock = new Object();
    public OutputSink sink;
    public Executor sinkExecutor;
    public boolean started;
    public final Collection<jobs.Job> pendingJobs = new ArrayList<>();
    public final Collection<FrameListener> frameListeners = new ArrayList<>();

    public CodecSession(String tag) {
        this.tag = tag;
    }

    /** Enters ERROR and hands the error to the sink on its executor. */
    public void reportError(int code, String message, MediaCodec.CodecException e) {
        OutputSink target;
        Executor executor;
        synchronized (lock) {
            state = 8;
            target = sink;
            executor = sinkExecutor;
        }
        executor.execute(new ReactiveTask(target, 10, new Event(code, message, e)));
    }
}
