// Stand-in for CameraX's Preview.SurfaceProvider (not served).
package C;

public interface SurfaceProvider {
    void onSurfaceRequested(SurfaceRequest request);
}
