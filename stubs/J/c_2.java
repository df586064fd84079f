// Stand-in for CameraX's FutureCallback (not served).
package J;

public interface c_2 {
    void d(Object result);

    void y(Throwable t);
}
