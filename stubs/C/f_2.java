// Stand-in for CameraX's CameraState.StateError value (not served): an error code and its cause.
package C;

public class f_2 extends StateError {
    public final int a;
    public final Throwable b;

    public f_2(int a, Throwable b) {
        this.a = a;
        this.b = b;
    }
}
