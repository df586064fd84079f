// Stand-in for Media3's ExoPlayerImpl component listener (R8-merged): its player, with the video format
// and the analytics collector that the video event reaches.
package n1;

import android.os.SystemClock;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import java.util.ArrayList;
import java.util.List;

public class w_2 {
    public final Player a;

    public w_2(Player player) {
        this.a = player;
    }

    public static class Player {
        public Format S;
        public final Collector r;

        public Player(Collector collector) {
            this.r = collector;
        }
    }

    /** The analytics collector: hands each event to its listeners. */
    public static class Collector {
        public final List<AnalyticsListener> listeners = new ArrayList<>();

        public AnalyticsListener.EventTime T() {
            return new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), Timeline.EMPTY, 0, null, 0,
                    Timeline.EMPTY, 0, null, 0, 0);
        }

        public void U(AnalyticsListener.EventTime eventTime, int eventFlag, o1.m_2 event) {
            for (AnalyticsListener listener : listeners) {
                event.invoke(listener);
            }
        }
    }
}
