// Stand-in for the name table of CameraX's VideoEncoderSession states (R8-unboxed enum, ordinal + 1).
package X;

public final class i_2 {
    private static final String[] NAMES = {"NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED"};

    private i_2() {
    }

    public static String r(int state) {
        return state >= 1 && state <= NAMES.length ? NAMES[state - 1] : "null";
    }
}
