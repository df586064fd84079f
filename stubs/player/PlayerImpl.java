// Stand-in for Media3's ExoPlayerImpl playback-info state (a private of the served library). The listener
// notifications of updatePlaybackInfo are not in the tree: an applied snapshot is kept with what it told.
package player;

import androidx.media3.common.Timeline;
import java.util.ArrayList;
import java.util.List;

public class PlayerImpl {
    public int pendingCount;
    public int pendingReason;
    public boolean hasPendingReason;
    public Snapshot snapshot;
    public int maskIndex;
    public long maskPosition;
    public final List<Object> items = new ArrayList<>();
    public final Timeline.Period window = new Timeline.Period();
    public boolean changed;
    public int reason;
    public long position;

    public PlayerImpl(Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public void applySnapshot(Snapshot s, int timelineReason, boolean changed, int reason, long position,
            int mediaItemReason, boolean seekProcessed) {
        this.snapshot = s;
        this.changed = changed;
        this.reason = reason;
        this.position = position;
    }
}
