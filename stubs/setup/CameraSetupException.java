// Stand-in for CameraX's CameraUnavailableException (not served), under the name the code uses.
package setup;

public class CameraSetupException extends Exception {
    public CameraSetupException(Throwable cause) {
        super(cause);
    }
}
