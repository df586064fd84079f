// Stand-in for CameraX's Recorder output handle (not served), under the name the code uses; type only.
package processing;

public class OutputHandle {
}
