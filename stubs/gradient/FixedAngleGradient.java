// Stand-in for React Native's angle gradient spec (not served), under the name the code uses.
package gradient;

import util.GradientSpec;

public class FixedAngleGradient extends GradientSpec {
    public final double angle;

    public FixedAngleGradient(double angle) {
        this.angle = angle;
    }
}
