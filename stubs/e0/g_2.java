// Stand-in for CameraX's EncodeException (not served).
package e0;

public class g_2 extends Exception {
    public g_2(String message, Throwable cause) {
        super(message, cause);
    }
}
