// Stand-in for CameraX's InvalidConfigException (not served), under the name the code uses.
package encoder;

public class EncoderNotFoundException extends Exception {
    public EncoderNotFoundException(String message) {
        super(message);
    }
}
