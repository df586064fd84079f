/*
 * Pairs an immutable label with an integer index. Their keys are single base-36 digits: "0" for
 * the label and "1" for the index.
 */
package app.model;

import androidx.media3.common.util.Util;

public final class LabeledIndex implements Bundleable {
    public static final String KEY_LABEL;
    public static final String KEY_INDEX;
    public final String label;
    public final int index;

    static {
        int i = Util.SDK_INT;
        KEY_LABEL = Integer.toString(0, 36);
        KEY_INDEX = Integer.toString(1, 36);
    }

    public LabeledIndex(String label, int index) {
        this.label = label;
        this.index = index;
    }
}
