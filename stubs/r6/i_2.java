// Stand-in for CameraX's VideoEncoderSession configure callback (R8-merged; kind 11): logs the outcome and
// terminates the session on failure.
package r6;

public class i_2 implements J.c_2 {
    private final int kind;
    private final O.h_2 session;

    public i_2(int kind, O.h_2 session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void d(Object result) {
        V2.f_2.a("VideoEncoderSession", "VideoEncoder configured: " + result);
    }

    @Override
    public void y(Throwable t) {
        V2.f_2.h("VideoEncoderSession", "VideoEncoder configuration failed.");
        session.l();
    }
}
