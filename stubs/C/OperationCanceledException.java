// Stand-in for CameraX's CameraControl.OperationCanceledException (not served).
package C;

public class OperationCanceledException extends Exception {
    public OperationCanceledException(String message) {
        super(message);
    }
}
