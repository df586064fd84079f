// Stand-in for the helper object CameraX's surface combinations share (not served), under the name the
// code uses; type only.
package pool;

public class RefCounter {
}
