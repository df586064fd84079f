// Stand-in for Media3's Timeline as ExoPlayerImpl reads it (its playlist timeline is private to the served
// library).
package timelines;

import androidx.media3.common.Timeline;

public abstract class MediaTimeline {
    public abstract boolean isEmpty();

    /** Fills period for the period with this uid and returns it, or returns null if the uid is not known. */
    public abstract Timeline.Period lookup(Object uid, Timeline.Period period);
}
