// Stand-in for CameraX's VideoEncoderConfig.toMediaFormat (not served), under the name the code uses.
package encoder;

import android.media.MediaFormat;

/**
 * Maps the config onto a video MediaFormat; profile only when set.
 */
public final class EncoderInfos {
    private EncoderInfos() {
    }

    public static MediaFormat toFormat(EncoderConfig config) {
        MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, config.width, config.height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
        if (config.profile != EncoderConfig.NO_PROFILE) format.setInteger(MediaFormat.KEY_PROFILE, config.profile);
        return format;
    }
}
