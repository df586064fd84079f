// Stand-in for CameraX's ImageOutputConfig options (not served).
package E;

public final class j0_2 {
    public static final Option k0 = new Option("camerax.core.imageOutput.targetRotation", null);
    public static final Option l0 = new Option("camerax.core.imageOutput.appTargetRotation", null);
    public static final Option n0 = new Option("camerax.core.imageOutput.targetResolution", null);

    private j0_2() {
    }
}
