// Stand-in for CameraX's EncoderCallback (not served).
package e0;

public interface m_2 {
    /** onEncodeError. */
    void f(g_2 error);

    void onEncodeStart();
}
