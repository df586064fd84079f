// Stand-in for React Native's gradient color stop (not served), under the name the code uses.
package gradient;

public class ColorStop {
    public final Integer color;
    public final Float position;

    public ColorStop(Integer color, Float position) {
        this.color = color;
        this.position = position;
    }
}
