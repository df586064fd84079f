// Stand-in for a Media3 analytics event lambda (R8-merged); kind 0, the only one used, is the video input
// format change.
package o1;

import androidx.media3.common.Format;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

public class m_2 implements ListenerSet.Event<AnalyticsListener> {
    public final AnalyticsListener.EventTime a;
    public final Format b;
    public final DecoderReuseEvaluation c;
    public final int kind;

    public m_2(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation evaluation, int kind) {
        this.a = eventTime;
        this.b = format;
        this.c = evaluation;
        this.kind = kind;
    }

    @Override
    public void invoke(AnalyticsListener listener) {
        listener.onVideoInputFormatChanged(a, b, c);
    }
}
