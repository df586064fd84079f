/*
 * Holds one immutable text value plus its key, which is "0": zero written in base 36.
 */
package app.model;

import androidx.media3.common.util.Util;

public final class Label {
    public static final String KEY_TEXT;
    public final String text;

    static {
        int i = Util.SDK_INT;
        KEY_TEXT = Integer.toString(0, 36);
    }

    public Label(String text) {
        this.text = text;
    }
}
