// Stand-in for media3's WebvttCueInfoBuilder (package-private in media3-extractor): the cue settings read.
package p2;

import androidx.media3.common.text.Cue;

public final class g_2 {
    Cue.Builder builder = new Cue.Builder();

    public Cue.Builder a() {
        return builder;
    }
}
