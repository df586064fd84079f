package sa;

import java.util.Collection;

/**
 * Stand-in for the Kotlin standard library's internal collectionSizeOrDefault, kept under its
 * obfuscated name because the real helper is not public API.
 */
public final class j_2 {
    private j_2() {
    }

    public static int h(Iterable<?> it) {
        return it instanceof Collection ? ((Collection<?>) it).size() : 10;
    }
}
