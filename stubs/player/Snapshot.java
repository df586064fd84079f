// Stand-in for Media3's PlaybackInfo (a private of the served library).
package player;

import androidx.media3.exoplayer.source.MediaSource;

public class Snapshot {
    public timelines.MediaTimeline timeline;
    public MediaSource.MediaPeriodId mediaId;
    public long position;
    public long currentPosition;
}
