// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the notification click listener.
package i9;

public interface h_2 {
    void onClick(g_2 event);
}
