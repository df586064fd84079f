// Stand-in for a CameraX surface edge subclass (not served).
package E;

public class N0_2 extends M0_2 {
}
