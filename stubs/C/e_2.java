// Stand-in for CameraX's CameraState value (not served): a state type and an optional error.
package C;

public class e_2 extends CameraState {
    public final x_2 a;
    public final StateError b;

    public e_2(x_2 a, StateError b) {
        this.a = a;
        this.b = b;
    }
}
