// Stand-in for the name table of CameraX's EncoderImpl states (R8-unboxed enum, ordinal + 1).
package strings;

public final class Strings {
    private static final String[] NAMES = {"CONFIGURED", "STARTED", "PAUSED", "STOPPING", "PENDING_START",
        "PENDING_START_PAUSED", "PENDING_RELEASE", "ERROR", "RELEASED"};

    private Strings() {
    }

    public static String stateName(int state) {
        return state >= 1 && state <= NAMES.length ? NAMES[state - 1] : "null";
    }
}
