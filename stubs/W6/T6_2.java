// Stand-in for React Native's PixelUtil (obfuscated name kept): density-independent units to pixels.
package W6;

import android.content.res.Resources;

public final class T6_2 {
    private T6_2() {
    }

    public static float b(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
