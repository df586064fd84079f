// Stand-in for CameraX's AudioConfigUtil (not served): resolves an AudioSpec's source, format and sample rate.
package W6;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Range;

public final class r7_2 {
    private static final int[] COMMON_RATES = {8000, 11025, 16000, 22050, 24000, 32000, 44100, 48000};

    private r7_2() {
    }

    public static int a(X.a_2 spec) {
        return spec.source == -1 ? MediaRecorder.AudioSource.CAMCORDER : spec.source;
    }

    public static int b(X.a_2 spec) {
        return spec.format == -1 ? AudioFormat.ENCODING_PCM_16BIT : spec.format;
    }

    /** {@code target} if usable, else the usable common rate nearest to it, else 44100. */
    public static int d(Range<Integer> range, int channels, int format, Integer target) {
        if (usable(range, target, channels, format)) {
            return target;
        }
        int best = -1;
        for (int rate : COMMON_RATES) {
            if (usable(range, rate, channels, format)
                    && (best == -1 || Math.abs(rate - target) < Math.abs(best - target))) {
                best = rate;
            }
        }
        return best == -1 ? 44100 : best;
    }

    private static boolean usable(Range<Integer> range, int rate, int channels, int format) {
        int mask = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        return range.contains(rate) && AudioRecord.getMinBufferSize(rate, mask, format) > 0;
    }
}
