// Stand-in for a CameraX surface-update listener (not served); type only.
package X;

public class J_2 {
}
