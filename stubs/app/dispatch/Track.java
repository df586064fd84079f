// Stand-in for CameraX's EncoderProfilesProxy (not served), under the name the code uses.
package app.dispatch;

import java.util.List;

public interface Track {
    /** The video profiles, elements EncoderFormat. */
    List getFormats();

    /** The default duration in seconds. */
    int getIndex();

    /** The recommended file format. */
    int getLabel();

    /** The audio profiles. */
    List getTimescale();
}
