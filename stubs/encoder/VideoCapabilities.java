// Stand-in for CameraX's VideoEncoderInfo (not served), under the name the code uses.
package encoder;

import android.util.Range;

public class VideoCapabilities {
    private final Range<Integer> range;

    public VideoCapabilities(Range<Integer> range) {
        this.range = range;
    }

    /** The supported bitrate range. */
    public Range<Integer> getRange() {
        return range;
    }
}
