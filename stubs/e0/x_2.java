// Stand-in for CameraX's EncoderImpl callback holder (not served).
package e0;

public class x_2 {
    public final z_2 l;

    public x_2(z_2 encoder) {
        this.l = encoder;
    }
}
