// Stand-in for CameraX's AudioSpec (not served). -1 means "auto" for source, format and channel count.
package X;

import android.util.Range;

public class a_2 {
    /** The "auto" sample-rate range. */
    public static final Range<Integer> g = new Range<>(0, Integer.MAX_VALUE);
    public int source = -1;
    public int format = -1;
    /** Channel count. */
    public int e = -1;
    /** Sample rate. */
    public Range<Integer> d = g;
}
