// Stand-in for CameraX's VideoEncoderConfig (not served), under the name the code uses.
package encoder;

public class EncoderConfig {
    /** Marks a config with no codec profile. */
    public static final int NO_PROFILE = -1;

    public final String mimeType;
    public final int width;
    public final int height;
    public final int bitrate;
    public final int frameRate;
    public final int profile;

    public EncoderConfig(String mimeType, int width, int height, int bitrate, int frameRate, int profile) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        this.profile = profile;
    }
}
