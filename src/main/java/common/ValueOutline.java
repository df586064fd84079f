package common;

/** Shared steps of the app's generated equals/hashCode/toString code. */
public final class ValueOutline {
    private ValueOutline() {
    }

    // SCREEN-SHARE
    /** One step of a data-class hash over a boolean field. */
    public static int mixHash(int acc, int mult, boolean value) {
        return (acc + Boolean.hashCode(value)) * mult;
    }
}
