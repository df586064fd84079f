// Stand-in for CameraX's CameraControl.OperationCanceledException (not served).
package camera;

public class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
        super(message);
    }
}
