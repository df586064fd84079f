// Stand-in for CameraX's Recorder configure step (not served): the recorder it works on.
package X;

public class C_2 {
    public final E_2 g;

    public C_2(E_2 recorder) {
        this.g = recorder;
    }
}
