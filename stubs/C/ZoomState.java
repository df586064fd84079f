// Stand-in for CameraX's ZoomState (not served): the zoom ratio range.
package C;

public class ZoomState {
    private final float min;
    private final float max;

    public ZoomState(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /** getMaxZoomRatio */
    public float a() {
        return max;
    }

    /** getMinZoomRatio */
    public float b() {
        return min;
    }
}
