// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the in-app message lifecycle listener.
package O8;

public interface g_2 {
    void onWillDisplay(i_2 event);

    void onDidDisplay(f_2 event);

    void onWillDismiss(h_2 event);

    void onDidDismiss(e_2 event);
}
