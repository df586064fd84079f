// Stand-in for CameraX's video encoder factory (not served): makes a plain encoder in state CONFIGURED.
package X;

public class e_2 {
    public Object a(C.N0_2 request, E.Y0_2 timebase) {
        return new e0.z_2("VideoEncoder");
    }
}
