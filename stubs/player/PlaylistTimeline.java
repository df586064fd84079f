// Stand-in for Media3's PlaylistTimeline (a private of the served library): one child timeline per item.
package player;

import androidx.media3.common.Timeline;
import timelines.MediaTimeline;

public class PlaylistTimeline extends MediaTimeline {
    public final MediaTimeline[] timelines;

    public PlaylistTimeline(MediaTimeline... timelines) {
        this.timelines = timelines;
    }

    @Override
    public boolean isEmpty() {
        for (MediaTimeline child : timelines) {
            if (!child.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Timeline.Period lookup(Object uid, Timeline.Period period) {
        for (MediaTimeline child : timelines) {
            Timeline.Period found = child.lookup(uid, period);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
