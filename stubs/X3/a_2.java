// Stand-in for CameraX's AudioSource callback (not served); type only.
package X3;

public interface a_2 {
}
