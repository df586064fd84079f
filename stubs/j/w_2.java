// Stand-in for appcompat's PanelFeatureState (private in appcompat 1.7.0): a the feature id, h the menu.
package j;

import androidx.appcompat.view.menu.MenuBuilder;

public class w_2 {
    public final int a;
    public MenuBuilder h;
    public boolean open;

    public w_2(int featureId) {
        this.a = featureId;
    }
}
