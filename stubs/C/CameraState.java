// Stand-in for CameraX's CameraState (not served).
package C;

public abstract class CameraState {
}
