// Stand-in for a CameraX value handed to a map entry's consumer (not served); type only.
package O;

public class o_2 {
}
