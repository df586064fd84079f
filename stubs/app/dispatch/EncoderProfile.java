// Stand-in for CameraX's ImmutableEncoderProfilesProxy (not served), under the name the code uses.
package app.dispatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compares by identity, unlike CameraX's value type, which compares all four values.
 */
public class EncoderProfile implements Track {
    private final int index;
    private final int label;
    private final List timescale;
    private final List formats;

    private EncoderProfile(int index, int label, List timescale, List formats) {
        this.index = index;
        this.label = label;
        this.timescale = timescale;
        this.formats = formats;
    }

    public static EncoderProfile of(int index, int label, List timescale, List formats) {
        return new EncoderProfile(index, label, Collections.unmodifiableList(new ArrayList(timescale)), Collections.unmodifiableList(new ArrayList(formats)));
    }

    @Override
    public List getFormats() {
        return formats;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getLabel() {
        return label;
    }

    @Override
    public List getTimescale() {
        return timescale;
    }
}
