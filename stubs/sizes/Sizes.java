// Stand-in for CameraX's 480P size constant (not served), under the name the code uses.
package sizes;

import android.util.Size;

public final class Sizes {
    public static final Size DEFAULT = new Size(720, 480);

    private Sizes() {
    }
}
