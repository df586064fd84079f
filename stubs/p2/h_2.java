// Stand-in for media3's WebvttCueParser steps that are package-private in media3-extractor; hands on to them.
package p2;

import androidx.media3.extractor.text.webvtt.WebvttCueParserAccess;
import java.util.List;

public final class h_2 {
    private h_2() {
    }

    /** Parses a WebVTT cue-settings list into {@code out}. */
    public static void e(String settings, g_2 out) {
        out.builder = WebvttCueParserAccess.parseCueSettingsList(settings);
    }

    /** WebVTT cue-text markup to styled text. */
    @SuppressWarnings("unchecked")
    public static CharSequence f(String id, String markup, List styles) {
        return WebvttCueParserAccess.parseCueText(id, markup, styles);
    }
}
