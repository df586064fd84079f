package common;

/** Small value helpers shared by several areas. */
public final class ValueOutline {
    private ValueOutline() {
    }

    // --- background upload ---

    /** Returns prefix followed by value, e.g. "http 500". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    // --- end background upload ---
}
