// Stand-in for CameraX's CameraInfoInternal (not served), under the name the code uses.
package app.dispatch;

public interface CameraInfoImpl {
    String getCameraId();
}
