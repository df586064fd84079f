// Accessor for media3-extractor's package-private WebVTT parsing steps (served; same package), used by the
// p2.h_2 stand-in.
package androidx.media3.extractor.text.webvtt;

import androidx.media3.common.text.Cue;
import java.util.List;

public final class WebvttCueParserAccess {
    private WebvttCueParserAccess() {
    }

    public static Cue.Builder parseCueSettingsList(String settings) {
        return WebvttCueParser.parseCueSettingsList(settings);
    }

    public static CharSequence parseCueText(String id, String markup, List<WebvttCssStyle> styles) {
        return WebvttCueParser.parseCueText(id, markup, styles);
    }
}
