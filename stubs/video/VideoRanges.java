// Stand-in for CameraX's auto bitrate range (not served), under the name the code uses.
package video;

import android.util.Range;

public final class VideoRanges {
    public static final Range<Integer> DEFAULT = new Range<>(0, Integer.MAX_VALUE);

    private VideoRanges() {
    }
}
