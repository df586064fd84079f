// Stand-in for CameraX's FocusMeteringResult (not served).
package C;

public class FocusMeteringResult {
    /** isFocusSuccessful */
    public final boolean a;

    public FocusMeteringResult(boolean a) {
        this.a = a;
    }
}
