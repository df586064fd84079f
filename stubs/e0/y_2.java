// Stand-in for CameraX's EncoderImpl surface input (not served); type only.
package e0;

public class y_2 {
}
