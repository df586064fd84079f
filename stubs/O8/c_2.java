// Stand-in for the OneSignal SDK (not served; the push service is not rebuilt), obfuscated name kept:
// the in-app message click listener.
package O8;

public interface c_2 {
    void onClick(b_2 event);
}
