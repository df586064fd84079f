// Stand-in for appcompat's AppCompatDelegateImpl (served, but its fields are private): its context, panels,
// window and flags, and the panel close steps.
package j;

import android.content.Context;
import android.view.Menu;
import android.view.Window;

public class x_2 extends n_2 {
    public Context k;
    /** Panels. */
    public w_2[] L;
    /** Has an action bar. */
    public boolean F;
    public Window l;
    /** Destroyed. */
    public boolean Q;

    public x_2(Context context) {
        this.k = context;
    }

    /** Closes an open panel, telling the window callback when {@code doCallback} is set. */
    public void r(w_2 panel, boolean doCallback) {
        if (!panel.open) {
            return;
        }
        if (doCallback) {
            o(panel.a, panel, null);
        }
        panel.open = false;
    }

    public void o(int featureId, w_2 panel, Menu menu) {
        if (!Q) {
            l.getCallback().onPanelClosed(featureId, menu != null ? menu : panel.h);
        }
    }
}
