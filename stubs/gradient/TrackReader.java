// Stand-in for androidx.fragment's cancel listener (not served in this form), under the name the code uses.
package gradient;

public interface TrackReader {
    void onCancel();
}
