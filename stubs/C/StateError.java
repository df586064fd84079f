// Stand-in for CameraX's CameraState.StateError (not served).
package C;

public abstract class StateError {
}
