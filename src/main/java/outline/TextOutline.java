package outline;

/** Shared step of the app's generated hashCode code. */
public final class TextOutline {
    private TextOutline() {
    }

    /** One step of a data-class hash over a non-null String field. */
    public static int mixHash(int acc, int mult, String value) {
        return (acc + value.hashCode()) * mult;
    }
}
