// Stand-in for a CameraX encoder frame listener (not served); type only.
package codec;

public interface FrameListener {
}
