// Stand-in for CameraX's CameraState.ErrorType (not served).
package C;

public enum ErrorType {
    RECOVERABLE, CRITICAL
}
