// Stand-in for CameraX's Preview.Builder (not served): collects the preview's options.
package C;

import E.MutableOptionsBundle;
import E.OptionsBundle;

public class f0_2 {
    public final MutableOptionsBundle b = MutableOptionsBundle.d();

    public final int kind;

    public f0_2(int kind) {
        this.kind = kind;
    }

    /** build */
    public Preview e() {
        return new Preview(OptionsBundle.c(b));
    }
}
