// Stand-in for CameraX's ExposureStateImpl index (not served).
package common;

public class ExposureCounter {
    public final Object lock = new Object();
    public int count;
}
