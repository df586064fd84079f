// Stand-in for CameraX's AudioStreamImpl (not served): its AudioRecord, started/released flags and the
// stream callback with its executor.
package a0;

import android.media.AudioRecord;
import java.util.concurrent.atomic.AtomicBoolean;

public class m_2 {
    public final Stream g;

    public m_2(AudioRecord record) {
        this.g = new Stream(record);
    }

    public static class Stream {
        public final AudioRecord a;
        /** Started. */
        public final AtomicBoolean d = new AtomicBoolean();
        /** Released. */
        public final AtomicBoolean e = new AtomicBoolean();
        public B0.j_2 h;
        public I.j_2 i;
        public g_2 k;

        public Stream(AudioRecord record) {
            this.a = record;
        }

        public void a() {
            if (e.get()) {
                throw new IllegalStateException("AudioStream has been released.");
            }
        }
    }
}
