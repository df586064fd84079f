// Stand-in for CameraX's VideoConfigUtil bitrate helpers (not served), under the name the code uses.
package bitrate;

import android.util.Range;
import app.dispatch.EncoderFormat;
import encoder.EncoderConfig;
import video.VideoRanges;

public final class BitrateMath {
    private BitrateMath() {
    }

    public static EncoderConfig toConfig(EncoderFormat format) {
        return new EncoderConfig(format.mediaType, format.width, format.height, format.bitrate, format.frameRate, format.profile);
    }

    /** Scales base by each ratio and clamps the result to clamp unless that is the auto range. */
    public static int computeBitrate(int base, int bitDepth, int baseBitDepth, int frameRate, int baseFrameRate, int width, int baseWidth, int height, int baseHeight, Range<Integer> clamp) {
        double ratio = (double) bitDepth / baseBitDepth * frameRate / baseFrameRate * width / baseWidth * height / baseHeight;
        int bitrate = (int) (base * ratio);
        return VideoRanges.DEFAULT.equals(clamp) ? bitrate : clamp.clamp(bitrate);
    }
}
