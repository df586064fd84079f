// Stand-in for React Native's gradient color stop (not served), under the name the code uses.
package gradient;

public class FocusResult {
    public final Integer color;
    public final Float position;

    public FocusResult(Integer color, Float position) {
        this.color = color;
        this.position = position;
    }
}
