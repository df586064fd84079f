// Stand-in for CameraX's EncoderImpl type (not served), under the name the code uses; type only.
package encoder;

public interface EncoderInstance {
}
