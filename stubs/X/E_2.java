// Stand-in for CameraX's Recorder (androidx.camera is not served): the surface request, timebase and
// video encoder session it keeps, and the hop that configures a session for a new request.
package X;

import app.dispatch.DispatchTask;
import java.util.concurrent.Executor;

public class E_2 {
    public C.N0_2 y;
    public E.Y0_2 z;
    public O.h_2 a0;
    /** Sequential executor. */
    public final Executor d;
    /** Encoder factory. */
    public final Object e;
    /** Main executor. */
    public final Object c;
    /** Encoder-info source. */
    public final Object D;
    /** Clock. */
    public Object u;
    public boolean persistentRecording;

    public E_2(Executor sequential, e_2 encoderSource, Object mainExecutor) {
        this.d = sequential;
        this.e = encoderSource;
        this.D = encoderSource;
        this.c = mainExecutor;
        this.a0 = new O.h_2(e, d, c);
    }

    public void g(C.N0_2 request, E.Y0_2 timebase, boolean retry) {
        d.execute(new DispatchTask(11, new C_2(this), request, timebase));
    }

    public boolean n() {
        return persistentRecording;
    }

    public static Object k(Object source) {
        return (e_2) source;
    }
}
