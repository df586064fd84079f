// Stand-in for a CameraX capture request (not served); type only.
package C;

public class G_2 {
}
