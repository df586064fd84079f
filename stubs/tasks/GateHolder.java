// Stand-in for CameraX's SurfaceProcessorNode output holder (not served), under the name the code uses.
package tasks;

public class GateHolder {
    /** A processing.CloseGate. */
    public Object gate;
}
