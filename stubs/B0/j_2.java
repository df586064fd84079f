// Stand-in for CameraX's AudioStream.AudioStreamCallback (not served).
package B0;

public interface j_2 {
    void a(boolean silenced);
}
