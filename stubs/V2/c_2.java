// Stand-in for CameraX's Recorder encoder-session callback (R8-merged; kind 8). The Recorder's continuation
// is not in the tree: success is logged, a failure is logged and terminates the session.
package V2;

public class c_2 implements J.c_2 {
    private final int kind;
    private final X.C_2 task;
    private final O.h_2 session;

    public c_2(int kind, X.C_2 task, O.h_2 session, boolean flag) {
        this.kind = kind;
        this.task = task;
        this.session = session;
    }

    @Override
    public void d(Object encoder) {
        f_2.a("Recorder", "VideoEncoder is created. " + encoder);
    }

    @Override
    public void y(Throwable t) {
        f_2.a("Recorder", "VideoEncoder Setup error: " + t);
        session.l();
    }
}
