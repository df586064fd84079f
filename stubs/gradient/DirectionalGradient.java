// Stand-in for React Native's direction gradient spec (not served), under the name the code uses.
package gradient;

import util.GradientSpec;

public class DirectionalGradient extends GradientSpec {
    public final CameraSelector direction;

    public DirectionalGradient(CameraSelector direction) {
        this.direction = direction;
    }
}
