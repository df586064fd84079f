// Stand-in for CameraX's EncoderImpl (not served). States are R8-unboxed enum values, ordinal + 1:
// 1 CONFIGURED, 2 STARTED, 3 PAUSED, 4 STOPPING, 5 PENDING_START, 6 PENDING_START_PAUSED,
// 7 PENDING_RELEASE, 8 ERROR, 9 RELEASED.
package e0;

import android.media.MediaCodec;
import java.util.concurrent.Executor;

public class z_2 {
    public int D = 1;
    public final String a;
    /** Input: a surface input (y_2) or a buffer input. */
    public Object f;
    /** The source has signalled the end of its input. */
    public boolean A;
    public MediaCodec e;
    /** Flushed after the end of the stream. */
    public boolean z;

    /** Time provider. */
    public final Object q = new Z7.b_2();
    /** The encoder's executor. */
    public Executor h;
    /** The callback that hears encode errors, and its executor. */
    public m_2 callback;
    public Executor callbackExecutor;

    public z_2(String tag) {
        this.a = tag;
    }

    /** Releases the codec. */
    public void f() {
        if (e != null) {
            e.release();
        }
        D = 9;
    }

    /** Resets the codec. */
    public void h() {
        if (e != null) {
            e.reset();
        }
        z = false;
    }

    public void i(int state) {
        D = state;
    }

    /** Starts the codec. */
    public void k() {
        if (e != null) {
            e.start();
        }
        D = 2;
    }

    /** Pauses. */
    public void e() {
        D = 3;
    }

    /** Reports an encode error: the state becomes ERROR and the callback hears it on its executor. */
    public void b(int code, String message, Throwable cause) {
        D = 8;
        g_2 error = new g_2(message, cause);
        callbackExecutor.execute(() -> callback.f(error));
    }
}
