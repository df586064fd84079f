// Stand-in for CameraX's CameraState.Type (not served).
package C;

public enum x_2 {
    PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED
}
