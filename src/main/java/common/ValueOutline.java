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

    // --- screen share ---

    /** One step of a data-class hash over a boolean field. */
    public static int mixHash(int acc, int mult, boolean value) {
        return (acc + Boolean.hashCode(value)) * mult;
    }

    // --- end screen share ---
}
